package com.bytedance.ttnet_wrapper;

/**
 * Interface for accessing components of ttnet_wrapper
 */
public interface TtnetComponentsAccess extends TtnetComponents {
}
