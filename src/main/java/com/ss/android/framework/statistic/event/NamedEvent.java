/*
 * Event whose tag name is passed to the constructor rather than fixed by a subclass.
 */
package com.ss.android.framework.statistic.event;

/** 自定义事件名字. */
@Deprecated
public class NamedEvent extends AbstractEvent {
  private final String tagName;

  public NamedEvent(String tagName) {
    this.tagName = tagName;
  }

  @Override
  public String getTagName() {
    return tagName;
  }
}
