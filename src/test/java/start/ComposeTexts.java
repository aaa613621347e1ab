package start;

import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.AccessibilityAction;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfiguration;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.semantics.SemanticsPropertyKey;
import androidx.compose.ui.text.AnnotatedString;

import java.util.Collections;
import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * The start command's view of a Compose screen: the texts its semantics show, a tap on the element showing one and
 * typing into the field a text labels.
 */
final class ComposeTexts {
    private ComposeTexts() {
    }

    /** Prints each element that shows a text, a field's text or a description, marking those that take a click. */
    static void print(SemanticsNode node, String indent) {
        SemanticsConfiguration config = node.getConfig();
        String shown = shown(config);
        String next = indent;
        if (!shown.isEmpty() || config.contains(SemanticsActions.INSTANCE.getOnClick())) {
            System.out.println(indent + "compose" + shown
                    + (config.contains(SemanticsActions.INSTANCE.getOnClick()) ? " (clickable)" : ""));
            next = indent + "  ";
        }
        for (SemanticsNode child : node.getChildren()) {
            print(child, next);
        }
    }

    /** Clicks the Compose element under the view that shows the text (or its nearest clickable parent). */
    static boolean tap(View view, String text) {
        if (view instanceof ViewRootForTest) {
            SemanticsNode shown = find(((ViewRootForTest) view).getSemanticsOwner().getUnmergedRootSemanticsNode(),
                    text);
            for (SemanticsNode node = shown; node != null; node = node.getParent()) {
                AccessibilityAction<Function0<Boolean>> click = get(node.getConfig(),
                        SemanticsActions.INSTANCE.getOnClick());
                if (click != null && click.getAction() != null) {
                    click.getAction().invoke();
                    return true;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Types into the Compose text field whose label or placeholder shows the label (the nearest field holding or held
     * by the element that shows it), through its semantics' text input.
     */
    static boolean type(View view, String label, String text) {
        if (view instanceof ViewRootForTest) {
            SemanticsNode shown = find(((ViewRootForTest) view).getSemanticsOwner().getUnmergedRootSemanticsNode(),
                    label);
            for (SemanticsNode node = shown; node != null; node = node.getParent()) {
                SemanticsNode field = field(node);
                if (field != null) {
                    AccessibilityAction<Function1<AnnotatedString, Boolean>> set = get(field.getConfig(),
                            SemanticsActions.INSTANCE.getSetText());
                    set.getAction().invoke(new AnnotatedString(text, Collections.emptyList(), Collections.emptyList()));
                    return true;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (type(((ViewGroup) view).getChildAt(i), label, text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The first element, from the node down, that takes a text input. */
    private static SemanticsNode field(SemanticsNode node) {
        AccessibilityAction<Function1<AnnotatedString, Boolean>> set = get(node.getConfig(),
                SemanticsActions.INSTANCE.getSetText());
        if (set != null && set.getAction() != null) {
            return node;
        }
        for (SemanticsNode child : node.getChildren()) {
            SemanticsNode found = field(child);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static SemanticsNode find(SemanticsNode node, String text) {
        String shown = shown(node.getConfig()); // a picture is found by its description
        if (shown.contains("\"" + text + "\"") || shown.contains("[" + text + "]") || shown.contains("(" + text + ")")) {
            return node;
        }
        for (SemanticsNode child : node.getChildren()) {
            SemanticsNode found = find(child, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String shown(SemanticsConfiguration config) {
        StringBuilder line = new StringBuilder();
        List<AnnotatedString> texts = get(config, SemanticsProperties.INSTANCE.getText());
        if (texts != null) {
            for (AnnotatedString text : texts) {
                line.append(" \"").append(text.getText()).append('"');
            }
        }
        AnnotatedString field = get(config, SemanticsProperties.INSTANCE.getEditableText());
        if (field != null) {
            line.append(" [").append(field.getText()).append(']');
        }
        List<String> descriptions = get(config, SemanticsProperties.INSTANCE.getContentDescription());
        if (descriptions != null) {
            for (String description : descriptions) {
                line.append(" (").append(description).append(')');
            }
        }
        return line.toString();
    }

    private static <T> T get(SemanticsConfiguration config, SemanticsPropertyKey<T> key) {
        return config.contains(key) ? config.get(key) : null;
    }
}
