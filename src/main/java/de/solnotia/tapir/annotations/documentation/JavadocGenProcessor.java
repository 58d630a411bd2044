/*
 * Builds a Javadoc comment for each member handed to the transformation and writes it back onto
 * that member. doTransform creates one JavadocCreator per member. The creator looks up the
 * member's JavadocGen annotation once, then picks a constructor, method or generic branch by the
 * member's runtime kind. Those branches join @param lines, an @return line for non-void methods
 * and an @since line taken from the annotation. Any doc comment already on the member is kept in
 * front of the generated tags.
 */
package de.solnotia.tapir.annotations.documentation;

import com.google.common.base.Objects;

import de.solnotia.tapir.annotationprocessing.annotation.AnnotationProcessor;

import java.util.Arrays;
import java.util.List;

import org.eclipse.xtend.lib.annotations.Data;
import org.eclipse.xtend.lib.macro.TransformationContext;
import org.eclipse.xtend.lib.macro.TransformationParticipant;
import org.eclipse.xtend.lib.macro.declaration.AnnotationReference;
import org.eclipse.xtend.lib.macro.declaration.ExecutableDeclaration;
import org.eclipse.xtend.lib.macro.declaration.MutableConstructorDeclaration;
import org.eclipse.xtend.lib.macro.declaration.MutableMemberDeclaration;
import org.eclipse.xtend.lib.macro.declaration.MutableMethodDeclaration;
import org.eclipse.xtend.lib.macro.declaration.ParameterDeclaration;
import org.eclipse.xtend.lib.macro.declaration.TypeReference;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.xbase.lib.Extension;
import org.eclipse.xtext.xbase.lib.Pure;
import org.eclipse.xtext.xbase.lib.util.ToStringBuilder;
import org.springframework.core.annotation.Order;

@AnnotationProcessor(JavadocGen.class)
@Order(-10_000)
public class JavadocGenProcessor implements TransformationParticipant<MutableMemberDeclaration> {

	@Override
	public void doTransform(List<? extends MutableMemberDeclaration> memberDeclarations,
			@Extension TransformationContext context) {
		memberDeclarations.forEach(member -> {
			String javadoc = new JavadocCreator(member, context).getJavadoc();
			// A hand-written description stays ahead of the generated tags.
			String docComment = member.getDocComment();
			if (docComment != null && !docComment.isEmpty()) {
				// With description "Adds." and generated "@param a a", the result is
				// "Adds.\n@param a a". If nothing was generated, the description stays alone with
				// no trailing newline.
				javadoc = javadoc.isEmpty() ? docComment : docComment + "\n" + javadoc;
			}
			// This runs for every member, so a member with no description and no generated tags
			// gets an empty doc comment.
			member.setDocComment(javadoc);
		});
	}

	@Data
	private static class JavadocCreator {

		@Extension
		private final TransformationContext context;

		private final MutableMemberDeclaration memberDeclaration;

		private final AnnotationReference javadocGenAnnotation;

		public JavadocCreator(MutableMemberDeclaration memberDeclaration, TransformationContext context) {
			this.memberDeclaration = memberDeclaration;
			this.context = context;
			// compileSinceAttribute reads this reference for every kind of member, so each member
			// handled here is expected to carry JavadocGen.
			javadocGenAnnotation = memberDeclaration
					.findAnnotation(this.context.findTypeGlobally(JavadocGen.class));
		}

		public String getJavadoc() {
			return getJavadocInternal(memberDeclaration);
		}

		////////////////////////////////////////////////////////////////////////////

		/**
		 * Constructor
		 */
		protected String _getJavadocInternal(MutableConstructorDeclaration constructor) {
			StringConcatenation res = new StringConcatenation();
			// parameters
			res.append(compileParameters(constructor));
			// newLineIfNotEmpty only breaks a line that has content. compileParameters already
			// ends each @param with a newline, so no blank line appears between the parameters and
			// @since.
			res.newLineIfNotEmpty();
			// since
			res.append(compileSinceAttribute());
			return res.toString();
		}

		/**
		 * Method
		 */
		protected String _getJavadocInternal(MutableMethodDeclaration method) {
			TypeReference returnType = method.getReturnType();
			StringConcatenation res = new StringConcatenation();
			// parameters
			res.append(compileParameters(method));
			res.newLineIfNotEmpty();
			// return
			if (!Objects.equal(returnType, context.getPrimitiveVoid())) {
				res.append("@return result");
			}
			// This adds a newline only when @return was written on the current line.
			res.newLineIfNotEmpty();
			// since
			res.append(compileSinceAttribute());
			return res.toString();
		}

		protected String _getJavadocInternal(MutableMemberDeclaration memberDeclaration) {
			return compileSinceAttribute();
		}

		private String compileParameters(ExecutableDeclaration executableDeclaration) {
			StringConcatenation res = new StringConcatenation();
			// The parameter name is written both as the tag name and as its description, e.g.
			// "@param count count". A constructor or method without parameters yields an empty
			// string.
			for (ParameterDeclaration parameter : executableDeclaration.getParameters()) {
				res.append("@param ");
				res.append(parameter.getSimpleName());
				res.append(" ");
				res.append(parameter.getSimpleName());
				res.newLineIfNotEmpty();
			}
			return res.toString();
		}

		private String compileSinceAttribute() {
			// getStringValue gives the explicit "since" value, or the annotation's default when
			// none is set.
			String since = javadocGenAnnotation.getStringValue("since");
			
			StringConcatenation res = new StringConcatenation();
			// With the default since, a field or type without a written description ends up with an
			// empty doc comment.
			if (!since.isEmpty()) {
				res.append("@since ");
				res.append(since);
			}
			return res.toString();
		}

		public String getJavadocInternal(final MutableMemberDeclaration member) {
			if (member instanceof MutableConstructorDeclaration) {
				return _getJavadocInternal((MutableConstructorDeclaration)member);
			} else 
			if (member instanceof MutableMethodDeclaration) {
				return _getJavadocInternal((MutableMethodDeclaration)member);
			} else 
			if (member != null) {
				return _getJavadocInternal(member);
			} else {
				throw new IllegalArgumentException("Unhandled parameter types: " +
					Arrays.<Object>asList(member).toString());
			}
		}

		@Override
		@Pure
		public int hashCode() {
			// The hash mixes the same three fields that equals compares, with 31 as the multiplier
			// and 0 for a null field, so equal creators hash alike.
			final int prime = 31;
			int result = 1;
			result = prime * result + (context == null ? 0 : context.hashCode());
			result = prime * result + (memberDeclaration == null ? 0 : memberDeclaration.hashCode());
			return prime * result + (javadocGenAnnotation == null ? 0 : javadocGenAnnotation.hashCode());
		}

		@Override
		@Pure
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			// The check uses exact class equality, so an instance of a subclass is never equal to
			// a JavadocCreator.
			if (getClass() != obj.getClass()) {
				return false;
			}
			JavadocCreator other = (JavadocCreator) obj;
			if (context == null) {
				if (other.context != null) {
					return false;
				}
			} else if (!context.equals(other.context)) {
				return false;
			}
			if (memberDeclaration == null) {
				if (other.memberDeclaration != null) {
					return false;
				}
			} else if (!memberDeclaration.equals(other.memberDeclaration)) {
				return false;
			}
			if (javadocGenAnnotation == null) {
				if (other.javadocGenAnnotation != null) {
					return false;
				}
			} else if (!javadocGenAnnotation.equals(other.javadocGenAnnotation)) {
				return false;
			}
			return true;
		}

		@Override
		@Pure
		public String toString() {
			// ToStringBuilder prints the three fields by name.
			ToStringBuilder builder = new ToStringBuilder(this);
			builder.add("context", context);
			builder.add("memberDeclaration", memberDeclaration);
			builder.add("javadocGenAnnotation", javadocGenAnnotation);
			return builder.toString();
		}

		@Pure
		public TransformationContext getContext() {
			return context;
		}

		@Pure
		public MutableMemberDeclaration getMemberDeclaration() {
			return memberDeclaration;
		}

		@Pure
		public AnnotationReference getJavadocGenAnnotation() {
			return javadocGenAnnotation;
		}
	}

}
