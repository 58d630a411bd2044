package de.solnotia.tapir.annotationprocessing.annotation;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Registers a transformation participant for the dynamic active annotation it names.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AnnotationProcessor {

	// The annotation whose elements the participant transforms.
	Class<? extends Annotation> value();

}
