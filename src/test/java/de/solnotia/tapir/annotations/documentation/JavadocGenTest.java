/*
 * Compiles an Xtend class whose type, field, constructor and methods carry JavadocGen, then
 * matches exact fragments of the generated Java. The expectations define the rules: a field with
 * neither text nor since gets no comment. Each parameter gets "@param name name". A non-void
 * method adds "@return result", and a since value adds "@since". A comment with no since ends with
 * a blank " * " line, and existing doc text is kept.
 */
package de.solnotia.tapir.annotations.documentation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.xtend.core.compiler.batch.XtendCompilerTester;
import org.junit.jupiter.api.Test;

/**
 * Compiles an Xtend class with {@link JavadocGen} and checks the doc comments the Xtend compiler writes.
 */
public class JavadocGenTest {

	@Test
	public void writesJavadocOnEachAnnotatedMember() {
		String source = String.join("\n",
				"import de.solnotia.tapir.annotations.documentation.JavadocGen",
				"@JavadocGen(since = \"2.0\") class Sample {",
				"	@JavadocGen String name",
				"	@JavadocGen new(int count, String label) {}",
				"	@JavadocGen def void run(int times) {}",
				"	@JavadocGen(since = \"1.2\") def String foo(int a) { '' }",
				"	/** Kept. */ @JavadocGen String label",
				"	/** Says bar. */ @JavadocGen(since = \"1.3\") def void bar() {}",
				"}");
		XtendCompilerTester.newXtendCompilerTester(JavadocGen.class).compile(source, result -> {
			// The problems are passed as the assertion message so that any compile error shows in
			// the failure.
			assertEquals(0, result.getAllProblems().size(), result.getAllProblems().toString());
			String java = result.getSingleGeneratedCode();
			// The class comment is unindented and holds only the tag from since = "2.0".
			assertTrue(java.contains("/**\n * @since 2.0\n */\n@JavadocGen(since = \"2.0\")"), java);
			// The annotation must follow the class brace directly, which proves no comment was
			// written for this field.
			assertTrue(java.contains("{\n  @JavadocGen\n  private String name;"), java);
			assertTrue(java.contains("/**\n   * @param count count\n   * @param label label\n   * \n   */\n  @JavadocGen\n  public Sample("), java);
			assertTrue(java.contains("/**\n   * @param times times\n   * \n   */\n  @JavadocGen\n  public void run("), java);
			// Here "@since 1.2" takes the place that the blank line holds in the run and
			// constructor comments.
			assertTrue(java.contains("/**\n   * @param a a\n   * @return result\n   * @since 1.2\n   */\n  @JavadocGen(since = \"1.2\")\n  public String foo("), java);
			assertTrue(java.contains("/**\n   * Kept.\n   */\n  @JavadocGen\n  private String label;"), java);
			// The existing text "Says bar." comes first, and the since tag is appended after it.
			assertTrue(java.contains("/**\n   * Says bar.\n   * @since 1.3\n   */\n  @JavadocGen(since = \"1.3\")\n  public void bar("), java);
		});
	}

}
