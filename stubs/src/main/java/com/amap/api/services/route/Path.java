// Stand-in for the AMap search SDK's route paths (WalkPath/DrivePath): one way from start to end, its steps and length in metres.
package com.amap.api.services.route;

import java.util.Collections;
import java.util.List;

public class Path {
    private final List<Step> steps;

    Path(Step step) {
        steps = Collections.singletonList(step);
    }

    public List<Step> getSteps() {
        return steps;
    }

    public float getDistance() {
        float sum = 0;
        for (Step s : steps) sum += s.getDistance();
        return sum;
    }
}
