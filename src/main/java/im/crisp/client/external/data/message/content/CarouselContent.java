package im.crisp.client.external.data.message.content;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.external.data.message.Message;

import java.util.List;

/**
 * <h1>Carousel Content class</h1>
 * {@link Content} type of {@link Message.Type#CAROUSEL}.<br>
 * Structure containing information about a carousel of targets.
 */
public final class CarouselContent extends Content {

    /**
     * Structure representing an element of a carousel of targets.
     */
    public final static class Target {

        /**
         * Structure representing an action of a target.
         */
        public static final class Action {

            /**
             * The SerializedName values are the JSON keys Gson reads and writes. The Java field
             * can be renamed freely, but changing one of these strings changes the wire format.
             */
            @SerializedName("label")
            @NonNull
            private final String label;

            @SerializedName("url")
            @NonNull
            private final String url;

            /**
             * Action's constructor
             *
             * @param label Label to be displayed on the action's button.
             * @param url   URL to redirect the user once the action's button is clicked on.
             */
            public Action(@NonNull String label, @NonNull String url) {
                // Both values are stored as passed. The @NonNull annotations are not checked at
                // runtime, so a null passed here comes back from the getters.
                this.label = label;
                this.url = url;
            }

            /**
             * Returns the action's label to be displayed on the action's button.
             *
             * @return Action's label - Not null.
             */
            @NonNull
            public String getLabel() {
                return label;
            }

            /**
             * Returns the action's URL to redirect the user once the action's button is clicked on.
             *
             * @return Action's URL - Not null.
             */
            @NonNull
            public String getUrl() {
                return url;
            }

            @NonNull
            @Override
            public String toString() {
                // For label Buy and url /buy this gives {label: "Buy", url: "/buy"}. Values are
                // inserted as they are, without escaping.
                return "{label: \"" + label + "\", url: \"" + url + "\"}";
            }
        }

        @SerializedName("title")
        @NonNull
        private final String title;

        @SerializedName("description")
        @NonNull
        private final String description;

        /**
         * This holds the same list object the builder received. Changes made to that list after
         * build() are visible through getActions().
         */
        @SerializedName("actions")
        @NonNull
        private final List<Action> actions;

        /**
         * This is the only optional part of a target. It stays null unless setImage was called,
         * and toString then leaves out the image entry.
         */
        @SerializedName("image")
        @Nullable
        private final String image;

        /**
         * Targets are made only through Builder.build(). The builder's four fields are read once
         * here, so a later setImage on the same builder does not touch a target that is already
         * built.
         */
        private Target(@NonNull Builder builder) {
            this.title = builder.title;
            this.description = builder.description;
            this.actions = builder.actions;
            this.image = builder.image;
        }

        /**
         * Returns the actions of the target
         *
         * @return Actions of the target - Not null.
         */
        @NonNull
        public List<Action> getActions() {
            return actions;
        }

        /**
         * Returns the description of the target
         *
         * @return Description of the target - Not null.
         */
        @NonNull
        public String getDescription() {
            return description;
        }

        /**
         * Returns the image of the target
         *
         * @return Image of the target.
         */
        @Nullable
        public String getImage() {
            return image;
        }

        /**
         * Returns the title of the target
         *
         * @return Title of the target - Not null.
         */
        @NonNull
        public String getTitle() {
            return title;
        }

        @NonNull
        @Override
        public String toString() {
            // With no image this gives {title: "A", description: "B", actions: [...]}. The actions
            // part is the list's own bracketed form, with each Action's string separated by ", ".
            return "{" +
                    "title: \"" + title + '\"' +
                    ", description: \"" + description + '\"' +
                    ", actions: " + actions +
                    (image != null ? ", image: \"" + image + '\"' : "") +
                    '}';
        }

        /**
         * Builder pattern for {@link Target}.
         */
        public static final class Builder {

            @NonNull
            private final String title;

            @NonNull
            private final String description;

            @NonNull
            private final List<Action> actions;

            @Nullable
            private String image;

            /**
             * Builds a new {@link Target} object.
             *
             * @param title       Title of the target
             * @param description Description of the target
             * @param actions     List of available actions on the target
             */
            public Builder(@NonNull String title, @NonNull String description, @NonNull List<Action> actions) {
                this.title = title;
                this.description = description;
                // The list is kept by reference, not copied.
                this.actions = actions;
            }

            /**
             * This can be called more than once. Each call returns a new Target, and all of them
             * share one actions list.
             */
            public Target build() {
                return new Target(this);
            }

            /**
             * Returns this so calls can be chained. Passing null clears an image set earlier.
             */
            public Builder setImage(@Nullable String image) {
                this.image = image;
                return this;
            }
        }
    }

    @SerializedName("text")
    @NonNull
    private final String text;

    @SerializedName("targets")
    @NonNull
    private final List<Target> targets;

    /**
     * Content's constructor
     *
     * @param text    Description of the carousel
     * @param targets List of {@link Target} to be displayed as a carousel of targets
     */
    public CarouselContent(@NonNull String text, @NonNull List<Target> targets) {
        this.text = text;
        // The targets list is kept by reference, so changes to the caller's list show through
        // getTargets().
        this.targets = targets;
    }

    /**
     * Returns the list of {@link Target} to be displayed as a carousel of targets.
     *
     * @return Targets to be displayed as a carousel of targets - Not null.
     */
    @NonNull
    public List<Target> getTargets() {
        return targets;
    }

    /**
     * Returns the description of the carousel of targets.
     *
     * @return Description of the carousel of targets - Not null.
     */
    @NonNull
    public String getText() {
        return text;
    }

    @NonNull
    @Override
    public String toString() {
        // The message type comes first, so log lines for different content kinds can be told
        // apart. The targets then print in list form, one Target string each.
        return "[" + Message.Type.CAROUSEL + ", {" +
                "text: \"" + text + '\"' +
                ", targets: " + targets +
                "}]";
    }
}
