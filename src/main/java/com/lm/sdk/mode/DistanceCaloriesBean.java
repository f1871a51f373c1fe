// A walked distance in metres and the calories it burns.
package com.lm.sdk.mode;

public class DistanceCaloriesBean {
    private double distance;
    private double calories;

    public DistanceCaloriesBean(double distance, double calories) {
        this.distance = distance;
        this.calories = calories;
    }

    public double getDistance() {
        return distance;
    }

    public double getCalories() {
        return calories;
    }
}
