/*
 * Compiles a small Xtend class with a nested active annotation whose processor requires
 * participants. No class is registered with @AnnotationProcessor for it, so the test expects
 * exactly one error on the annotated method, and the message must name the annotation.
 */
package de.solnotia.tapir.annotationprocessing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.solnotia.tapir.annotationprocessing.annotation.DynamicActive;

import java.util.List;

import org.eclipse.xtend.core.compiler.batch.XtendCompilerTester;
import org.eclipse.xtend.lib.macro.Active;
import org.eclipse.xtend.lib.macro.services.Problem;
import org.junit.jupiter.api.Test;

/**
 * Checks the rule of a required dynamic annotation that has no registered processor.
 */
public class AbstractDynamicAnnotationProcessorTest {

	@Active(Unprocessed.UnprocessedProcessor.class)
	@DynamicActive
	public @interface Unprocessed {

		static class UnprocessedProcessor extends AbstractDynamicAnnotationProcessor {

			@Override
			protected String getProcessorKey() {
				// This returns the binary name with '$', which is the same form findProcessors
				// compares against the value of @AnnotationProcessor.
				return Unprocessed.class.getName();
			}

			@Override
			protected boolean isRequired() {
				return true;
			}

		}

	}

	@Test
	public void requiredAnnotationWithoutProcessorIsAnError() {
		String source = String.join("\n",
				"import de.solnotia.tapir.annotationprocessing.AbstractDynamicAnnotationProcessorTest.Unprocessed",
				"class Sample {",
				"	@Unprocessed def void run() {}",
				"}");
		XtendCompilerTester.newXtendCompilerTester(Unprocessed.class).compile(source, result -> {
			List<? extends Problem> problems = result.getProblems(
					result.getTransformationContext().findClass("Sample").findDeclaredMethod("run"));
			assertEquals(1, problems.size());
			// The count for the whole compilation must equal the count on the method, so the error
			// is attached only to the annotated element and nowhere else.
			assertEquals(1, result.getAllProblems().size());
			assertEquals(Problem.Severity.ERROR, problems.get(0).getSeverity());
			// The annotation's name is part of the message because the processor appends
			// getProcessorKey to it.
			assertTrue(problems.get(0).getMessage().contains(Unprocessed.class.getName()), problems.get(0).getMessage());
		});
	}

}
