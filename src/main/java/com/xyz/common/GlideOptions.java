/*
 * Extends Glide's RequestOptions so option calls can return GlideOptions instead of the base type.
 * Two layers work together. The final copy and apply methods run the inherited implementation
 * through super and cast the result, and the overrides of the inherited option methods forward to
 * those named methods. The named methods reach the parent only with super, so an override that
 * calls one never loops back into itself. Each cast holds as long as the inherited method returns
 * this object or a copy of it.
 */
package com.xyz.common;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Every option setter, whether reached by an override or a named method, runs the inherited
 * RequestOptions logic exactly once.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {

    @CheckResult
    public final GlideOptions copy(){
       // The inherited clone builds a separate options object, so later changes to the copy leave
       // this one as it was.
       return  (GlideOptions) super.clone();
    }

    @CheckResult
    @NonNull
    public final GlideOptions copyLocked(){
        // Glide's lock() locks and returns this same object, not a copy, despite the method's
        // name; later changes to a locked object throw instead of applying.
        return  (GlideOptions) super.lock();
    }

    @CheckResult
    @NonNull
    public final GlideOptions copyAutoCloned(){
        // autoClone() locks these options and makes each later change act on a fresh clone, so
        // shared defaults stay intact while callers still chain calls.
        return  (GlideOptions) super.autoClone();
    }

    @CheckResult
    @NonNull
    public final GlideOptions copyCenterCrop(){
        // The transformation shortcuts all have this shape, so a caller keeps a GlideOptions and
        // can go on chaining methods found only on the subclass.
        return  (GlideOptions) super.centerCrop();
    }

    @CheckResult
    @NonNull
    public final GlideOptions copyCenterInside(){
        return  (GlideOptions) super.centerInside();
    }

    @CheckResult
    @NonNull
    public final GlideOptions copyFitCenter(){
        return  (GlideOptions) super.fitCenter();
    }

    @CheckResult
    @NonNull
    public final GlideOptions copyCircleCropped(){
        return  (GlideOptions) super.circleCrop();
    }

    @NonNull
    public final GlideOptions copyOptionalCenterCrop(){
        // Unlike the other copy methods, the two optional variants carry no @CheckResult, so
        // ignoring their result draws no lint warning, though with auto-clone on the returned
        // object is the changed one.
        return  (GlideOptions) super.optionalCenterCrop();
    }

    @NonNull
    public final GlideOptions copyOptionalCenterInside(){
        return  (GlideOptions) super.optionalCenterInside();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float scale) {
        // Overrides keep the RequestOptions return type to match the parent signature, yet the
        // object returned is the GlideOptions from applyScale. The 0 to 1 range is only an
        // annotation, so any runtime check happens in the inherited sizeMultiplier.
        return applyScale(scale);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions override(int width, int height) {
        return applySize(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions priority(@NonNull Priority priority) {
        return applyPriority(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions format(@NonNull DecodeFormat format) {
        return applyFormat(format);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions set(@NonNull Option option, @NonNull Object value) {
        // Raw Option and Object parameters let this call the generic applyOption, so the value's
        // type is not checked against the option at compile time.
        return applyOption(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions transform(@NonNull Transformation transformation) {
        // The raw Transformation parameter is passed to applyTransformation, which declares
        // Transformation<Bitmap>, so a non-Bitmap transformation is not rejected at compile time.
        return applyTransformation(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions downsample(@NonNull DownsampleStrategy strategy) {
        return applyDownsampleStrategy(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions skipMemoryCache(boolean enabled) {
        return applySkipMemoryCache(enabled);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions signature(@NonNull Key key) {
        return applyKey(key);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return applyDiskCacheStrategy(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions decode(@NonNull Class resourceClass) {
        // The raw Class is widened to Class<?> by applyResourceClass and reaches the parent
        // unchanged, so any resource class is accepted.
        return applyResourceClass(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions onlyRetrieveFromCache(boolean enabled) {
        // skipMemoryCache(boolean) and onlyRetrieveFromCache(boolean) each forward to their own
        // apply method. Swapping either pairing would set the other option.
        return applyOnlyRetrieveFromCache(enabled);
    }

    @CheckResult
    @NonNull
    public final GlideOptions applyScale(@FloatRange(from = 0.0, to = 1.0) float scale) {
        return (GlideOptions) super.sizeMultiplier(scale);
    }

    @CheckResult
    @NonNull
    public final GlideOptions applySize(int width, int height) {
        return (GlideOptions) super.override(width, height);
    }

    @CheckResult
    @NonNull
    public final GlideOptions applyPriority(@NonNull Priority priority) {
        return (GlideOptions) super.priority(priority);
    }

    @CheckResult
    @NonNull
    public final GlideOptions applyFormat(@NonNull DecodeFormat format) {
        return (GlideOptions) super.format(format);
    }

    @CheckResult
    @NonNull
    public final <T> GlideOptions applyOption(@NonNull Option<T> option, @NonNull T value) {
        return (GlideOptions) super.set(option, value);
    }

    @CheckResult
    @NonNull
    public final GlideOptions applyTransformation(@NonNull Transformation<Bitmap> transformation) {
        return (GlideOptions) super.transform(transformation);
    }

    @CheckResult
    @NonNull
    public final GlideOptions applyDownsampleStrategy(@NonNull DownsampleStrategy strategy) {
        return (GlideOptions) super.downsample(strategy);
    }

    @CheckResult
    @NonNull
    public final GlideOptions apply(@NonNull RequestOptions options) {
        // Merges the values set in the given options into this one through the inherited apply.
        // GlideRequests uses this overload to copy a plain RequestOptions into a new GlideOptions.
        return (GlideOptions) super.apply(options);
    }

    @CheckResult
    @NonNull
    public final GlideOptions applyKey(@NonNull Key key) {
        return (GlideOptions) super.signature(key);
    }

    @CheckResult
    @NonNull
    public final GlideOptions applyDiskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (GlideOptions) super.diskCacheStrategy(strategy);
    }

    @CheckResult
    @NonNull
    public final GlideOptions applyResourceClass(@NonNull Class<?> resourceClass) {
        return (GlideOptions) super.decode(resourceClass);
    }

    @CheckResult
    @NonNull
    public final GlideOptions applySkipMemoryCache(boolean enabled) {
        return (GlideOptions) super.skipMemoryCache(enabled);
    }

    @Override
    @CheckResult
    public GlideOptions clone() {
        // As generated for Glide 4.12: BaseRequestOptions<RequestOptions>.clone() returns
        // RequestOptions, a copy of this runtime class, so the cast holds (copy() does the same).
        return (GlideOptions) super.clone();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions lock() {
        // lock(), autoClone() and the transformation overrides forward to copy methods that call
        // super, so the override is not entered again.
        return copyLocked();
    }

    @CheckResult
    @NonNull
    public final GlideOptions applyOnlyRetrieveFromCache(boolean enabled) {
        // When enabled, Glide serves the load only from its caches and fails it rather than
        // fetching from the source.
        return (GlideOptions) super.onlyRetrieveFromCache(enabled);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions autoClone() {
        return copyAutoCloned();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions centerCrop() {
        return copyCenterCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions centerInside() {
        return copyCenterInside();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions fitCenter() {
        return copyFitCenter();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions circleCrop() {
        return copyCircleCropped();
    }

    @Override
    @NonNull
    public RequestOptions optionalCenterCrop() {
        return copyOptionalCenterCrop();
    }

    @Override
    @NonNull
    public RequestOptions optionalCenterInside() {
        return copyOptionalCenterInside();
    }
}
