// Stand-in for the AMap search SDK's DriveRouteResult: the paths a drive route search found.
package com.amap.api.services.route;

import java.util.Collections;
import java.util.List;

public class DriveRouteResult {
    private final List<Path> paths;

    DriveRouteResult(Step step) {
        paths = Collections.singletonList(new Path(step));
    }

    public List<Path> getPaths() {
        return paths;
    }
}
