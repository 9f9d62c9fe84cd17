// Stand-in for the push SDK's command-result message (the app only receives the type).
package com.igexin.sdk.message;

public class GTCmdMessage {
}
