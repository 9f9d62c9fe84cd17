// Stand-in for the wheelpicker library's IDebug (debug outlines switch).
package com.aigestudio.wheelpicker;

public interface IDebug {
    void setDebug(boolean isDebug);
}
