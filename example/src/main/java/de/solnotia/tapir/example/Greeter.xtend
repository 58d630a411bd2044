package de.solnotia.tapir.example

import de.solnotia.tapir.annotations.documentation.JavadocGen

@JavadocGen(since = "1.0")
class Greeter {

	@JavadocGen(since = "1.1")
	String greeting

	@JavadocGen
	new(String greeting, int times) {
		this.greeting = greeting.repeat(times)
	}

	@JavadocGen(since = "1.2")
	def String greet(String name) {
		greeting + ", " + name
	}

	@JavadocGen
	def void print(String name) {
		println(greet(name))
	}

}
