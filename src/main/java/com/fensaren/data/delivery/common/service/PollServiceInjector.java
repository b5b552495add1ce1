package com.fensaren.data.delivery.common.service;

/** Hilt entry point that injects PollService. */
public interface PollServiceInjector {
  void inject(PollService target);
}
