// Stand-in for Minecraft's SharedSuggestionProvider: suggestions filtered by what is typed.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

public interface SharedSuggestionProvider {

    static CompletableFuture<Suggestions> suggest(Iterable<String> values, SuggestionsBuilder builder) {
        for (String value : values) {
            // Only prefix matches here; Minecraft also matches after '_' and other separators.
            if (value.toLowerCase(java.util.Locale.ROOT).startsWith(builder.getRemainingLowerCase())) {
                builder.suggest(value);
            }
        }
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> suggest(Stream<String> values, SuggestionsBuilder builder) {
        return suggest(values::iterator, builder);
    }

    /** Ids whose full text, or path when the namespace is left out, starts with what is typed. */
    static CompletableFuture<Suggestions> suggestResource(Iterable<ResourceLocation> ids, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        for (ResourceLocation id : ids) {
            if (id.toString().startsWith(typed) || (typed.indexOf(':') < 0 && id.getPath().startsWith(typed))) {
                builder.suggest(id.toString());
            }
        }
        return builder.buildFuture();
    }
}
