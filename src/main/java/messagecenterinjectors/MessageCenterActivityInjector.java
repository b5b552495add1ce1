package messagecenterinjectors;

import com.fensaren.phone_manage.message_center.activity.MessageCenterActivity;

/** Hilt entry point that injects MessageCenterActivity. */
public interface MessageCenterActivityInjector {
  void injectMessageCenterActivity(MessageCenterActivity target);
}
