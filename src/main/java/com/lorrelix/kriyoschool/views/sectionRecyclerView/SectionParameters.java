/*
 * Holds the layout ids that a Section reads when it is built, filled through a builder so that
 * header and footer can be left out.
 */
package com.lorrelix.kriyoschool.views.sectionRecyclerView;

/**
 * The layouts of one {@link Section}: its items and, when given, its header and footer.
 */
public class SectionParameters {

    final int itemResourceId;
    /**
     * null means the section has no header; the footer works the same way.
     */
    final Integer headerResourceId;
    final Integer footerResourceId;

    private SectionParameters(Builder builder) {
        this.itemResourceId = builder.itemResourceId;
        this.headerResourceId = builder.headerResourceId;
        this.footerResourceId = builder.footerResourceId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Stays 0 if itemResourceId is never called.
         */
        private int itemResourceId;
        private Integer headerResourceId;
        private Integer footerResourceId;

        private Builder() {
        }

        public Builder itemResourceId(int itemResourceId) {
            this.itemResourceId = itemResourceId;
            return this;
        }

        public Builder headerResourceId(int headerResourceId) {
            this.headerResourceId = headerResourceId;
            return this;
        }

        public Builder footerResourceId(int footerResourceId) {
            this.footerResourceId = footerResourceId;
            return this;
        }

        /**
         * Each call makes a new parameters object from the builder's current values.
         */
        public SectionParameters build() {
            return new SectionParameters(this);
        }
    }
}
