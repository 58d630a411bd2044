package de.solnotia.tapir.annotationprocessing.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks an annotation whose active processor runs the participants registered for it with {@link AnnotationProcessor}.
 */
@Target(ElementType.ANNOTATION_TYPE)
public @interface DynamicActive {
}
