/*
 * Mutable width and height pair that scaleToFit reads as a box and then overwrites in place.
 */
package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

final class Dimensions {
    int width;
    int height;
}
