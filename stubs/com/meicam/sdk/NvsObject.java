// Stand-in for the Meishe engine's com.meicam.sdk.NvsObject (closed native SDK, not served): the base type of engine objects.
package com.meicam.sdk;

public class NvsObject {
}
