package com.zennofen.abriiz.data;

import android.content.Context;

import com.zennofen.abriiz.AbriizUrl;

/**
 * Whether the phone can reach the server now.
 */
public class NetworkState {

	public static boolean checkNetworkState(Context context) {
		return AbriizUrl.isOnline(context);
	}
}
