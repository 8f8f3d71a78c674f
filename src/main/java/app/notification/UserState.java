package app.notification;

import android.graphics.Bitmap;

import java.util.Objects;

/**
 * Either a single user with a name and avatar, or one of the stateless NoUsers and EmptyUsers.
 */
public abstract class UserState {

    public UserState() {}

    public static final class SingleUser extends UserState {
        public final String name;
        public final Bitmap avatar;

        public SingleUser(String name, Bitmap avatar) {
            super();
            this.name = name;
            this.avatar = avatar;
        }

        public final Bitmap getAvatar() {
            return avatar;
        }

        public final String getName() {
            return name;
        }

        /**
         * Bitmaps are compared with equals, so two separate bitmaps of the same image count as
         * different users.
         */
        @Override
        public boolean equals(Object o) {
            if (this != o) {
                if (o instanceof SingleUser) {
                    SingleUser other = (SingleUser) o;
                    if (Objects.equals(name, other.name) && Objects.equals(avatar, other.avatar)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int result = name != null ? name.hashCode() : 0;
            return result * 31 + (avatar != null ? avatar.hashCode() : 0);
        }

        @Override
        public String toString() {
            return "SingleUser(name=" + name + ", avatar=" + avatar + ")";
        }
    }

    public static final class NoUsers extends UserState {
        /**
         * Shared instance. The public constructor still allows others and equals is not
         * overridden, so test with instanceof rather than ==.
         */
        public static final NoUsers INSTANCE = new NoUsers();

        public NoUsers() {
            super();
        }
    }

    public static final class EmptyUsers extends UserState {
        /**
         * Same as NoUsers: compare by type, not by reference.
         */
        public static final EmptyUsers INSTANCE = new EmptyUsers();

        public EmptyUsers() {
            super();
        }
    }
}
