/*
 * Decides whether a given host address is allowed.
 */
package cn.bralaro.core.ap;

public interface ApFilter {

    boolean isAllowed(String hostAddress);
}
