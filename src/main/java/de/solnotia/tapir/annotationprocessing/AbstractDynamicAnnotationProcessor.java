/*
 * For the annotation a subclass names, this class scans the classpath for classes marked with
 * @AnnotationProcessor that name the same annotation. It creates each one with its no-argument
 * constructor, sorts them by Spring order and passes every annotated element to each in turn. If
 * none are found and isRequired holds, each element gets a compile error instead. The scan runs
 * again on every doTransform call, so nothing is cached between transformations.
 */
package de.solnotia.tapir.annotationprocessing;

import de.solnotia.tapir.annotationprocessing.annotation.AnnotationProcessor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.xtend.lib.macro.TransformationContext;
import org.eclipse.xtend.lib.macro.TransformationParticipant;
import org.eclipse.xtend.lib.macro.declaration.MutableMemberDeclaration;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.annotation.AnnotationAwareOrderComparator;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.type.filter.AnnotationTypeFilter;

/**
 * Active annotation processor that runs the participants registered for its annotation, in their order.
 */
public abstract class AbstractDynamicAnnotationProcessor implements TransformationParticipant<MutableMemberDeclaration> {

	/**
	 * The fully qualified name of the annotation whose participants are run.
	 */
	protected abstract String getProcessorKey();

	/**
	 * Whether an annotated element without any registered participant is an error.
	 */
	protected abstract boolean isRequired();

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void doTransform(List<? extends MutableMemberDeclaration> annotatedElements, TransformationContext context) {
		List<TransformationParticipant> processors = findProcessors();
		// When this branch reports its errors, the forEach below still runs, but over an empty
		// list, so it does nothing.
		if (processors.isEmpty() && isRequired()) {
			annotatedElements.forEach(element -> context.addError(element,
					"No processor registered with @AnnotationProcessor for " + getProcessorKey()));
		}
		processors.forEach(processor -> processor.doTransform(annotatedElements, context));
	}

	@SuppressWarnings("rawtypes")
	private List<TransformationParticipant> findProcessors() {
		String key = getProcessorKey();
		// The class loader that loaded the concrete subclass is used both for resource scanning
		// and for Class.forName, so both see the same classpath.
		ClassLoader classLoader = getClass().getClassLoader();
		ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
		scanner.setResourceLoader(new DefaultResourceLoader(classLoader));
		scanner.addIncludeFilter(new AnnotationTypeFilter(AnnotationProcessor.class));
		List<TransformationParticipant> processors = new ArrayList<>();
		// The base package is the key up to its last dot. For example,
		// "de.solnotia.tapir.annotationprocessing.AbstractDynamicAnnotationProcessorTest$Unprocessed"
		// gives "de.solnotia.tapir.annotationprocessing". A key with no dot makes substring(0, -1)
		// throw StringIndexOutOfBoundsException.
		for (BeanDefinition candidate : scanner.findCandidateComponents(key.substring(0, key.lastIndexOf('.')))) {
			try {
				Class<?> type = Class.forName(candidate.getBeanClassName(), true, classLoader);
				// Class.getName returns the binary name, with '$' for nested types, so the key
				// must use that form to match.
				if (type.getAnnotation(AnnotationProcessor.class).value().getName().equals(key)) {
					processors.add((TransformationParticipant) type.getDeclaredConstructor().newInstance());
				}
			} catch (ReflectiveOperationException e) {
				// Any reflective failure stops the whole transformation rather than skipping that
				// one candidate.
				throw new IllegalStateException("Cannot create the processor " + candidate.getBeanClassName(), e);
			}
		}
		// Processors with Ordered, @Order or @Priority are sorted by that value, and processors
		// without one go last.
		AnnotationAwareOrderComparator.sort(processors);
		return processors;
	}

}
