/*
 * Declares a marker annotation with no members that can be placed on types, fields, methods,
 * parameters, constructors, local variables and other annotation types. Class retention keeps it
 * in compiled class files but out of runtime reflection. Its meta-annotations mark it as
 * documented, opt-in at error level and available since 1.9.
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
@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.CONSTRUCTOR, ElementType.LOCAL_VARIABLE, ElementType.ANNOTATION_TYPE})
@DocumentedApi
@RetainedAs(RetentionKind.BINARY)
@TargetedAt(allowedTargets = {TargetKind.CLASS, TargetKind.ANNOTATION_CLASS, TargetKind.PROPERTY, TargetKind.FIELD, TargetKind.LOCAL_VARIABLE, TargetKind.VALUE_PARAMETER, TargetKind.CONSTRUCTOR, TargetKind.FUNCTION, TargetKind.PROPERTY_GETTER, TargetKind.PROPERTY_SETTER, TargetKind.TYPEALIAS})
@OptInRequired(level = OptInRequired.Level.ERROR)
@SinceVersion(version = "1.9")
public @interface AllTargetsMarker {
}
