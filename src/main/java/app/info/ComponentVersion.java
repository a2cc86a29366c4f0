/*
 * Builds a version string of "name/version" pairs joined by spaces. The injected Component set is
 * formatted once, at construction. Components held by the registry are formatted again on each
 * getVersion call and appended.
 */
package app.info;

import app.components.ComponentBuilder;
import app.components.ComponentContainer;
import app.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class ComponentVersion implements VersionProvider {

	private final String description;
	private final ComponentRegistry store;

	public static ComponentBuilder<VersionProvider> provider() {
		return ComponentBuilder.builder(VersionProvider.class)
				.dependsOn(Dependency.required(Component.class))
				.withFactory(ComponentVersion::create)
				.build();
	}

	private static VersionProvider create(ComponentContainer container) {
		return new ComponentVersion(container.setOf(Component.class), ComponentRegistry.getInstance());
	}

	ComponentVersion(Set<Component> components, ComponentRegistry registry) {
		this.description = formatEntries(components);
		this.store = registry;
	}

	/**
	 * Pairs follow the set's iteration order, for example {a 1.0, b 2} gives "a/1.0 b/2"; an empty
	 * set gives "".
	 */
	private static String formatEntries(Set<Component> components) {
		StringBuilder builder = new StringBuilder();
		for (Iterator<Component> iter = components.iterator(); iter.hasNext(); ) {
			Component component = iter.next();
			builder.append(component.getName())
					.append('/')
					.append(component.getVersion());
			if (iter.hasNext()) {
				builder.append(' ');
			}
		}
		return builder.toString();
	}

	@Override
	public String getVersion() {
		// With description "a/1.0" and registry components {c 3}, the result is "a/1.0 c/3".
		if (store.getComponents().isEmpty()) {
			return description;
		}
		StringBuilder builder = new StringBuilder(description).append(' ');
		builder.append(formatEntries(store.getComponents()));
		return builder.toString();
	}
}
