/*
 * Declares a member-less annotation restricted to annotation types, with class-file retention and
 * documentation. It requires opt-in at the default level and is available since 1.8, the same
 * meta-annotations as ClassMarker.
 */
package bitwise;

import annotationmeta.DocumentedApi;
import annotationmeta.RetainedAs;
import annotationmeta.RetentionKind;
import annotationmeta.TargetKind;
import annotationmeta.TargetedAt;

import apistatus.OptInRequired;
import apistatus.SinceVersion;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.ANNOTATION_TYPE)
@DocumentedApi
@RetainedAs(RetentionKind.BINARY)
@TargetedAt(allowedTargets = TargetKind.ANNOTATION_CLASS)
@OptInRequired
@SinceVersion(version = "1.8")
public @interface ExperimentalMarker {
}
