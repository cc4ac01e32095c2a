package com.veltatix.callbacks;

import com.meicam.sdk.NvsStreamingContext;

/**
 * 综合回调
 */
public interface NsCompileCallback extends NvsStreamingContext.CompileCallback, NvsStreamingContext.CompileCallback3, NvsStreamingContext.CompileCallback2 {

}
