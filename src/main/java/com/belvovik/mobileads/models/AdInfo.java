package com.belvovik.mobileads.models;

/**
 * The type of every ad model that AdLoadListener.onLoaded gets.
 */
public interface AdInfo {
}
