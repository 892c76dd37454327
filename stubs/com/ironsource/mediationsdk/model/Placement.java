package com.ironsource.mediationsdk.model;

/** Stand-in for the ironSource SDK (see IronSource): the placement that gave a reward. */
public class Placement {

    private final String placementName;

    public Placement(String placementName) {
        this.placementName = placementName;
    }

    public String getPlacementName() {
        return placementName;
    }
}
