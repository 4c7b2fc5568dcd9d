package app.list;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A message holding a repeated list of Item, read from field 1 and written back as field 1; fields
 * it does not recognise are kept as raw bytes and written back unchanged.
 */
public final class ItemList extends ja.i_2 implements ja.r_2 {
    public static ja.s_2<ItemList> parser = new ja.b_2<ItemList>() {
        @Override
        public ItemList c(ja.e_2 input, ja.g_2 extensionRegistry) {
            return new ItemList(input, extensionRegistry);
        }
    };
    private static final ItemList defaultInstance;
    private List<Item> items;
    private byte memoizedIsInitialized;
    private int memoizedSerializedSize;
    private final ja.d_2 unknownFields;

    public static final class Builder extends ja.i_2.b_2<ItemList, Builder> implements ja.r_2 {
        private int bitField;
        private List<Item> items;

        private Builder() {
            super();
            this.items = Collections.emptyList();
            maybeForceBuilderInitialization();
        }

        /**
         * Bit 1 of bitField is set only while items is a private ArrayList owned by this builder;
         * until then the list may be shared with a built message and must be copied before any
         * write.
         */
        private void ensureItemsIsMutable() {
            if ((this.bitField & 1) != 1) {
                this.items = new ArrayList<>(this.items);
                this.bitField |= 1;
            }
        }

        private static Builder create() {
            return new Builder();
        }

        private void maybeForceBuilderInitialization() {
        }

        @Override
        public ItemList a() {
            ItemList result = buildPartial();
            if (result.i()) {
                return result;
            }
            throw ja.a_2.a_3.m(result);
        }

        /**
         * Hands the list to the message as read-only and clears bit 1, so the next builder write
         * copies the list instead of changing the built message.
         */
        public ItemList buildPartial() {
            ItemList result = new ItemList(this);
            if ((this.bitField & 1) == 1) {
                this.items = Collections.unmodifiableList(this.items);
                this.bitField &= -2;
            }
            result.items = this.items;
            return result;
        }

        @Override
        public Builder clone() {
            return create().r(buildPartial());
        }

        /**
         * Even when parsing fails, whatever was read before the failure is still merged into this
         * builder by the finally block before the exception propagates.
         */
        @Override
        public Builder w(ja.e_2 input, ja.g_2 extensionRegistry) throws ja.k_2 {
            ItemList parsedMessage = null;
            try {
                if (false) {
                    throw (ja.k_2) null;
                }
                parsedMessage = ItemList.parser.c(input, extensionRegistry);
            } catch (ja.k_2 e) {
                parsedMessage = (ItemList) e.a();
                throw e;
            } finally {
                if (parsedMessage != null) {
                    r(parsedMessage);
                }
            }
            return this;
        }

        /**
         * Merging the default instance does nothing. An empty builder list adopts the other list
         * without copying; otherwise the items are appended after the existing ones.
         */
        @Override
        public Builder r(ItemList other) {
            if (other == ItemList.getDefaultInstance()) {
                return this;
            }
            if (!other.items.isEmpty()) {
                if (this.items.isEmpty()) {
                    this.items = other.items;
                    this.bitField &= -2;
                } else {
                    ensureItemsIsMutable();
                    this.items.addAll(other.items);
                }
            }
            s(q().e(other.unknownFields));
            return this;
        }
    }

    static {
        // The shared default instance has no items and no unknown fields; merge r() tests against
        // it by identity.
        ItemList itemList = new ItemList(true);
        defaultInstance = itemList;
        itemList.initFields();
    }

    /**
     * Parse constructor. The items list is created only when the first field-1 tag is seen, so a
     * message without items keeps the shared empty list.
     */
    private ItemList(ja.e_2 input, ja.g_2 extensionRegistry) {
        this.memoizedIsInitialized = (byte) -1;
        this.memoizedSerializedSize = -1;
        try {
            initFields();
            ja.d_2.b_2 unknownFieldsOutput = ja.d_2.t();
            ja.f_2 output = ja.f_2.J(unknownFieldsOutput, 1);
            boolean done = false;
            int mutable_items = 0;
            try {
                while (!done) {
                    int tag = input.K();
                    // Tag 0 marks the end of input.
                    if (tag == 0) {
                        done = true;
                    } else if (tag == 10) {
                        if ((mutable_items & 1) != 1) {
                            this.items = new ArrayList<>();
                            mutable_items |= 1;
                        }
                        this.items.add(input.u(Item.parser, extensionRegistry));
                    } else if (!s(input, output, extensionRegistry, tag)) {
                        done = true;
                    }
                }
            } catch (ja.k_2 e) {
                // Attaches the partly parsed message to the exception, so a caller can recover
                // what was read before the failure.
                throw e.j(this);
            } catch (IOException e2) {
                throw new ja.k_2(e2.getMessage()).j(this);
            } finally {
                // This runs on failure as well, so even a partial message exposes a read-only list
                // and its unknown fields.
                if ((mutable_items & 1) == 1) {
                    this.items = Collections.unmodifiableList(this.items);
                }
                try {
                    if (false) {
                        throw (IOException) null;
                    }
                    output.I();
                } catch (IOException e3) {
                } finally {
                    this.unknownFields = unknownFieldsOutput.k();
                }
                o();
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    private ItemList(ja.i_2.b_2 builder) {
        super(builder);
        this.memoizedIsInitialized = (byte) -1;
        this.memoizedSerializedSize = -1;
        this.unknownFields = builder.q();
    }

    private ItemList(boolean noInit) {
        this.memoizedIsInitialized = (byte) -1;
        this.memoizedSerializedSize = -1;
        this.unknownFields = ja.d_2.g;
    }

    public static Builder newBuilder(ItemList prototype) {
        return newBuilder().r(prototype);
    }

    public static Builder newBuilder() {
        return Builder.create();
    }

    public static ItemList getDefaultInstance() {
        return defaultInstance;
    }

    public List<Item> getItemsList() {
        return this.items;
    }

    @Override
    public Builder f() {
        return newBuilder();
    }

    @Override
    public Builder d() {
        return newBuilder(this);
    }

    /**
     * The size is computed once and cached, with -1 meaning not yet computed, which is safe
     * because the message cannot change after it is built.
     */
    @Override
    public int b() {
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        for (int i = 0; i < this.items.size(); i++) {
            size += ja.f_2.s(1, this.items.get(i));
        }
        size += this.unknownFields.size();
        this.memoizedSerializedSize = size;
        return size;
    }

    @Override
    public void g(ja.f_2 output) {
        // Computes and caches the size before writing, ahead of the nested Item writes.
        b();
        for (int i = 0; i < this.items.size(); i++) {
            output.d0(1, this.items.get(i));
        }
        output.i0(this.unknownFields);
    }

    @Override
    public ja.s_2<ItemList> h() {
        return parser;
    }

    /**
     * The message has no required fields, so the check always ends up true and that result is
     * cached.
     */
    @Override
    public final boolean i() {
        byte isInitialized = this.memoizedIsInitialized;
        if (isInitialized == (byte) 1) {
            return true;
        }
        if (isInitialized == (byte) 0) {
            return false;
        }
        this.memoizedIsInitialized = (byte) 1;
        return true;
    }

    private void initFields() {
        this.items = Collections.emptyList();
    }

    public int getItemsCount() {
        return this.items.size();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
