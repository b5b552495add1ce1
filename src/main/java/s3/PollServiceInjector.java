package s3;

import com.fensaren.data.delivery.common.service.PollService;

/** Hilt entry point that injects PollService. */
public interface PollServiceInjector {
  void inject(PollService target);
}
