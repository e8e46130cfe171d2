/*
 * Static helpers that send measurement data through MeasurementRequest.request. Each picks its
 * endpoint from AbriizUrl by operation and by whether the measurement is custom, and the handler
 * receives the result.
 */
package com.zennofen.abriiz;

import android.content.Context;

import com.zennofen.abriiz.data.MeasurementRequest;

public class MeasurementService {

    private static final String TAG = "MeasurementService";

    /**
     * Update builds its URL from the measurement id and isCustom.
     */
    public static void updateMeasurement(Context context, String measurementId, String data, MeasurementRequest.ResponseHandler responseHandler, boolean isCustom) {
        MeasurementRequest.request(context, data, responseHandler, AbriizUrl.getMeasurementUpdateUrl(measurementId, isCustom));
    }

    public static void createMeasurement(Context context, String data, MeasurementRequest.ResponseHandler responseHandler, boolean isCustom) {

        MeasurementRequest.request(context, data, responseHandler,
                isCustom ?
                        AbriizUrl.getMeasurementCustomCreateUrl() :
                        AbriizUrl.getMeasurementCreateUrl()
        );
    }

    public static void deleteMeasurement(Context context, String data, MeasurementRequest.ResponseHandler responseHandler, boolean isCustom) {
        // Delete passes the same data string both as the request payload and to build the URL.
        MeasurementRequest.request(context, data, responseHandler, AbriizUrl.getMeasurementDeleteUrl(data, isCustom));
    }
}
