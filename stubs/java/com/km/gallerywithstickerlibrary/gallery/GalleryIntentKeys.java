/*
 * Stand-in: the gallery picker's intent keys under the name CutActivity uses; the same keys as
 * GalleryConstants.
 */
package com.km.gallerywithstickerlibrary.gallery;

public class GalleryIntentKeys extends GalleryConstants {
}
