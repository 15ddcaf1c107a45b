/*
 * Declares a member-less annotation that may only be used on other annotation types and is kept in
 * class files but not for runtime reflection. It differs from the sibling markers by requiring
 * opt-in at error level and dating from 1.3.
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
@OptInRequired(level = OptInRequired.Level.ERROR)
@SinceVersion(version = "1.3")
public @interface ErrorMarker {
}
