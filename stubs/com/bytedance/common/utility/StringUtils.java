// Stand-in for the outside com.bytedance.common.utility.StringUtils: the helpers of StringUtils2 under the name some callers import.
package com.bytedance.common.utility;

public class StringUtils extends StringUtils2 {
}
