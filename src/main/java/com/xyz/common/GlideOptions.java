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
 * Each short override forwards to a named method that calls the superclass version and casts the
 * result back to GlideOptions, so chained calls keep this type.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {

    @CheckResult
    public final GlideOptions copy(){
       // The cast holds only while the superclass returns an instance of this runtime class; a
       // plain RequestOptions result throws ClassCastException.
       return  (GlideOptions) super.a();
    }

    @CheckResult
    @NonNull
    public final GlideOptions copyLocked(){
        return  (GlideOptions) super.d();
    }

    @CheckResult
    @NonNull
    public final GlideOptions copyAutoCloned(){
        return  (GlideOptions) super.e();
    }

    @CheckResult
    @NonNull
    public final GlideOptions copyCenterCrop(){
        return  (GlideOptions) super.f();
    }

    @CheckResult
    @NonNull
    public final GlideOptions copyCenterInside(){
        return  (GlideOptions) super.g();
    }

    @CheckResult
    @NonNull
    public final GlideOptions copyFitCenter(){
        return  (GlideOptions) super.h();
    }

    @CheckResult
    @NonNull
    public final GlideOptions copyCircleCropped(){
        return  (GlideOptions) super.i();
    }

    @NonNull
    public final GlideOptions copyOptionalCenterCrop(){
        return  (GlideOptions) super.j();
    }

    @NonNull
    public final GlideOptions copyOptions(){
        return  (GlideOptions) super.k();
    }

    /**
     * Overrides only delegate. The named methods must call super, not this, or each pair would
     * call each other until the stack overflows.
     */
    @Override
    @CheckResult
    public RequestOptions a() {
        return copy();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions a(@FloatRange(from = 0.0, to = 1.0) float scale) {
        // Scale is annotated as 0.0 to 1.0 inclusive, e.g. 0.5 for half size.
        return applyScale(scale);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions a(int width, int height) {
        return applySize(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions a(@NonNull Priority priority) {
        return applyPriority(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions a(@NonNull DecodeFormat format) {
        return applyFormat(format);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions a(@NonNull Option option, @NonNull Object value) {
        // The raw signature drops the Option<T> to value type check that applyOption has, so the
        // caller must match them.
        return applyOption(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions a(@NonNull Transformation transformation) {
        return applyTransformation(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions a(@NonNull DownsampleStrategy strategy) {
        return applyDownsampleStrategy(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions a(@NonNull RequestOptions options) {
        return apply(options);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions a(boolean enabled) {
        return applyPrimaryFlag(enabled);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions b(@NonNull Key key) {
        return applyKey(key);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions b(@NonNull DiskCacheStrategy strategy) {
        return applyDiskCacheStrategy(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions b(@NonNull Class resourceClass) {
        return applyResourceClass(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions b(boolean enabled) {
        // The primary flag maps to a(boolean) and the secondary flag to b(boolean). Swapping
        // either pairing would set the other option.
        return applySecondaryFlag(enabled);
    }

    @CheckResult
    @NonNull
    public final GlideOptions applyScale(@FloatRange(from = 0.0, to = 1.0) float scale) {
        return (GlideOptions) super.a(scale);
    }

    @CheckResult
    @NonNull
    public final GlideOptions applySize(int width, int height) {
        return (GlideOptions) super.a(width, height);
    }

    @CheckResult
    @NonNull
    public final GlideOptions applyPriority(@NonNull Priority priority) {
        return (GlideOptions) super.a(priority);
    }

    @CheckResult
    @NonNull
    public final GlideOptions applyFormat(@NonNull DecodeFormat format) {
        return (GlideOptions) super.a(format);
    }

    @CheckResult
    @NonNull
    public final <T> GlideOptions applyOption(@NonNull Option<T> option, @NonNull T value) {
        return (GlideOptions) super.a(option, value);
    }

    @CheckResult
    @NonNull
    public final GlideOptions applyTransformation(@NonNull Transformation<Bitmap> transformation) {
        return (GlideOptions) super.a(transformation);
    }

    @CheckResult
    @NonNull
    public final GlideOptions applyDownsampleStrategy(@NonNull DownsampleStrategy strategy) {
        return (GlideOptions) super.a(strategy);
    }

    @CheckResult
    @NonNull
    public final GlideOptions apply(@NonNull RequestOptions options) {
        return (GlideOptions) super.a(options);
    }

    @CheckResult
    @NonNull
    public final GlideOptions applyKey(@NonNull Key key) {
        return (GlideOptions) super.b(key);
    }

    @CheckResult
    @NonNull
    public final GlideOptions applyDiskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (GlideOptions) super.b(strategy);
    }

    @CheckResult
    @NonNull
    public final GlideOptions applyResourceClass(@NonNull Class<?> resourceClass) {
        return (GlideOptions) super.b(resourceClass);
    }

    @CheckResult
    @NonNull
    public final GlideOptions applyPrimaryFlag(boolean enabled) {
        return (GlideOptions) super.a(enabled);
    }

    @Override
    @CheckResult
    public Object clone() throws CloneNotSupportedException {
        // Returns copy() rather than Object.clone(), so cloning takes the same path as a().
        // CloneNotSupportedException is never thrown from here.
        return copy();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions d() {
        return copyLocked();
    }

    @CheckResult
    @NonNull
    public final GlideOptions applySecondaryFlag(boolean enabled) {
        return (GlideOptions) super.b(enabled);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions e() {
        return copyAutoCloned();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions f() {
        return copyCenterCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions g() {
        return copyCenterInside();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions h() {
        return copyFitCenter();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions i() {
        return copyCircleCropped();
    }

    @Override
    @NonNull
    public RequestOptions j() {
        return copyOptionalCenterCrop();
    }

    @Override
    @NonNull
    public RequestOptions k() {
        return copyOptions();
    }
}
