// Stand-in for the outside shrunk com.bytedance.common.utility.b.e: its message-callback interface, as collection.WeakHandler takes it.
package com.bytedance.common.utility.b;

import com.bytedance.common.utility.collection.WeakHandler;

public class e {

    public interface a_2 extends WeakHandler.IHandler {
    }
}
