/*
 * Wraps the parameters built by ParamsBuilder, which currently hold one SubscribeContract; build
 * throws IllegalStateException until a contract has been set.
 */
package com.ss.android.application.subscribe;

public class SubscribeParams {

  private ParamsHolder paramsHolder;

  private SubscribeParams(ParamsHolder holder) {
    this.paramsHolder = holder;
  }

  private static class ParamsHolder {

    private SubscribeContract contract;
  }

  public static class ParamsBuilder {

    private ParamsHolder holder = new ParamsHolder();

    public ParamsBuilder setContract(SubscribeContract contract) {
      holder.contract = contract;
      return this;
    }

    public SubscribeParams build() {
      // check valid
      if (holder == null
          || holder.contract == null) {

        throw new IllegalStateException(
            "you have to set the necessary attribute before build the params!");
      }
      // The builder's holder is passed on, not copied, so calling setContract after build also
      // changes the params that were already built.
      return new SubscribeParams(holder);
    }
  }
}
