package com.bumptech.glide;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.xyz.common.GlideAppModule;

import java.util.Collections;
import java.util.Set;

/**
 * The class Glide's annotation processor would generate for the {@code @GlideModule}
 * {@link GlideAppModule}. Glide finds it by name at run time
 * ({@code Glide.getAnnotationGeneratedGlideModules} calls
 * {@code Class.forName("com.bumptech.glide.GeneratedAppGlideModuleImpl")
 * .getDeclaredConstructor(Context.class).newInstance(context.getApplicationContext())}), so the
 * name, the package and the {@code (Context)} constructor must stay as they are. Without it the
 * module's options are never applied and {@code GlideApp.with}'s cast to GlideRequests fails.
 */
@SuppressWarnings("deprecation")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
  private final GlideAppModule appGlideModule;

  public GeneratedAppGlideModuleImpl(Context context) {
    appGlideModule = new GlideAppModule();
    if (Log.isLoggable("Glide", Log.DEBUG)) {
      Log.d("Glide", "Discovered AppGlideModule from annotation: com.xyz.common.GlideAppModule");
    }
  }

  @Override
  public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    appGlideModule.applyOptions(context, builder);
  }

  @Override
  public void registerComponents(@NonNull Context context, @NonNull Glide glide,
      @NonNull Registry registry) {
    appGlideModule.registerComponents(context, glide, registry);
  }

  @Override
  public boolean isManifestParsingEnabled() {
    return appGlideModule.isManifestParsingEnabled();
  }

  /** GlideAppModule has no {@code @Excludes}, and no LibraryGlideModule is on the class path. */
  @Override
  @NonNull
  public Set<Class<?>> getExcludedModuleClasses() {
    return Collections.emptySet();
  }

  @Override
  @NonNull
  GeneratedRequestManagerFactory getRequestManagerFactory() {
    return new GeneratedRequestManagerFactory();
  }
}
