// Stand-in for the outside com.bytedance.common.utility.Logger: the same logger as Logger, under the name most callers import.
package com.bytedance.common.utility;

public class Logger2 extends Logger {
}
