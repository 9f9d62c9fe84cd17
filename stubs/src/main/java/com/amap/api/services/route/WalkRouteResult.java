// Stand-in for the AMap search SDK's WalkRouteResult: the paths a walk route search found.
package com.amap.api.services.route;

import java.util.Collections;
import java.util.List;

public class WalkRouteResult {
    private final List<Path> paths;

    WalkRouteResult(Step step) {
        paths = Collections.singletonList(new Path(step));
    }

    public List<Path> getPaths() {
        return paths;
    }
}
