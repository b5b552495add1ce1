package languageinjection;

import com.fensaren.phone_manage.language.activity.LanguageActivity;

/** Hilt entry point that injects LanguageActivity. */
public interface LanguageActivityInjector {
  void injectLanguageActivity(LanguageActivity target);
}
