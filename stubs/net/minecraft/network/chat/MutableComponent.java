// Stand-in for Minecraft 1.21.1's net.minecraft.network.chat.MutableComponent: literal or translatable contents
// (translations resolved through Language, %s / %1$s arguments), a style and appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

import org.jetbrains.annotations.Nullable;

public class MutableComponent implements Component {
    private static final Pattern FORMAT_PATTERN = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    @Nullable
    private final String text;
    @Nullable
    private final String key;
    @Nullable
    private final Object[] args;
    private final List<Component> siblings;
    private Style style;

    MutableComponent(@Nullable String text, @Nullable String key, @Nullable Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
        this.siblings = new ArrayList<>();
        this.style = Style.EMPTY;
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent append(String text) {
        return this.append(Component.literal(text));
    }

    public MutableComponent append(Component sibling) {
        this.siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> modifier) {
        return this.setStyle(modifier.apply(this.getStyle()));
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        return this.setStyle(this.getStyle().applyFormats(formats));
    }

    @Override
    public Style getStyle() {
        return this.style;
    }

    @Override
    public List<Component> getSiblings() {
        return this.siblings;
    }

    @Override
    public MutableComponent plainCopy() {
        return new MutableComponent(this.text, this.key, this.args);
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = this.plainCopy().setStyle(this.style);
        copy.siblings.addAll(this.siblings);
        return copy;
    }

    @Override
    public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parentStyle) {
        Style ownStyle = this.style.applyTo(parentStyle);
        for (FormattedText part : this.contents()) {
            Optional<T> result = part.visit(consumer, ownStyle);
            if (result.isPresent()) {
                return result;
            }
        }
        for (Component sibling : this.siblings) {
            Optional<T> result = sibling.visit(consumer, ownStyle);
            if (result.isPresent()) {
                return result;
            }
        }
        return Optional.empty();
    }

    // TranslatableContents.decompose: the translated format split into literal parts and arguments.
    private List<FormattedText> contents() {
        // The parts are rebuilt on every visit, while the game caches them until the language
        // changes.
        if (this.key == null) {
            return this.text.isEmpty() ? List.of() : List.of(FormattedText.of(this.text));
        }
        String format = Language.getInstance().getOrDefault(this.key);
        List<FormattedText> parts = new ArrayList<>();
        Matcher matcher = FORMAT_PATTERN.matcher(format);
        int nextArgument = 0;
        int end = 0;
        try {
            while (matcher.find(end)) {
                if (matcher.start() > end) {
                    // Literal text between placeholders is kept here even if it holds a stray '%'
                    // (as in "%5d"). The game's template parser rejects such a segment and falls
                    // back to the raw format, so the two outputs differ for those strings.
                    parts.add(FormattedText.of(format.substring(end, matcher.start())));
                }
                String type = matcher.group(2);
                if ("%".equals(type) && "%%".equals(matcher.group())) {
                    parts.add(FormattedText.of("%"));
                } else if ("s".equals(type)) {
                    String index = matcher.group(1);
                    parts.add(this.argument(index != null ? Integer.parseInt(index) - 1 : nextArgument++));
                } else {
                    throw new IllegalArgumentException("Unsupported format: '" + matcher.group() + "'");
                }
                end = matcher.end();
            }
            if (end < format.length()) {
                parts.add(FormattedText.of(format.substring(end)));
            }
        } catch (IllegalArgumentException invalid) {
            return List.of(FormattedText.of(format));
        }
        return parts;
    }

    private FormattedText argument(int index) {
        if (index < 0 || index >= this.args.length) {
            throw new IllegalArgumentException("Invalid index " + index + " requested for " + this.key);
        }
        Object argument = this.args[index];
        return argument instanceof Component component ? component : FormattedText.of(String.valueOf(argument));
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof MutableComponent component
                && Objects.equals(this.text, component.text) && Objects.equals(this.key, component.key)
                && Arrays.equals(this.args, component.args) && this.style.equals(component.style)
                && this.siblings.equals(component.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.text, this.key, Arrays.hashCode(this.args), this.style, this.siblings);
    }
}
