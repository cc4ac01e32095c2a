// Stand-in for the tencent_effect_flutter plug-in class (Tencent Effect / XMagic SDK, closed, native).
package com.tencent.effect.tencent_effect_flutter;

/** The beauty processor factory the live and TRTC plug-ins are given. It processes no frames here. */
public class XmagicProcesserFactory {
}
