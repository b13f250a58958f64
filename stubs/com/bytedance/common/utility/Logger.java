// Stand-in for the outside com.bytedance.common.utility.Logger: the same logger as Logger2, under the name some callers import.
package com.bytedance.common.utility;

public class Logger extends Logger2 {
}
