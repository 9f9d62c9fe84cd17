package com.obdevex.kids.components;

import com.igexin.sdk.PushService;

/** The push SDK's service, declared in the manifest under the app's own name. */
public class GetuiPushService extends PushService {
}
