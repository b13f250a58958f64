package com.bytedance.ttnet_wrapper;

/**
 * Interface for registering components as well as accessing them.
 */
public interface TtnetComponentManager extends TtnetComponentRegistry, TtnetComponents {
}
