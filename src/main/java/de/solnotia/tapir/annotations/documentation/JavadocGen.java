/*
 * Declares an Xtend active annotation usable on types, fields, methods and constructors; its
 * nested processor identifies itself by the annotation's fully qualified class name and reports
 * itself as required.
 */
package de.solnotia.tapir.annotations.documentation;

import de.solnotia.tapir.annotationprocessing.AbstractDynamicAnnotationProcessor;
import de.solnotia.tapir.annotationprocessing.annotation.DynamicActive;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

import org.eclipse.xtend.lib.macro.Active;

@Active(JavadocGen.JavadocGenProcessor.class)
@Target({ ElementType.TYPE, ElementType.FIELD, ElementType.METHOD, ElementType.CONSTRUCTOR })
@DynamicActive
public @interface JavadocGen {

	// When left empty, no since tag is generated.
	String since() default "";

	static class JavadocGenProcessor extends AbstractDynamicAnnotationProcessor {

		@Override
		protected String getProcessorKey() {
			return JavadocGen.class.getName();
		}

		@Override
		protected boolean isRequired() {
			// by default JavadocGen is true
			return true;
		}

	}

}
