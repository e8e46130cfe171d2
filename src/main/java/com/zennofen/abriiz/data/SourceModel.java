/*
 * Carries one public string field, lastsync, with no behaviour of its own.
 */
package com.zennofen.abriiz.data;

public class SourceModel {

    public String lastsync;
}
