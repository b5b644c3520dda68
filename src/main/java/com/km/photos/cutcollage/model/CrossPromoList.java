package com.km.photos.cutcollage.model;

import java.util.List;

/** The cross-promotion list as the server sends it: {"ads": [{"path": ..., "packageId": ...}]}. */
public class CrossPromoList {
    public List<AdItem> ads;
}
