// Ersatz der IDE-Plattform (stand-in): hört auf den Wechsel Hell/Dunkel.
package com.intellij.ide.ui;

import com.intellij.util.messages.Topic;

public interface LafManagerListener {
  Topic<LafManagerListener> TOPIC = Topic.create("laf", LafManagerListener.class);

  void lookAndFeelChanged(LafManager source);
}
