/*
 * Koin definition lambda registered as a Unit single under the onSdkInitialized qualifier;
 * resolving it runs configureLogging, which switches FlagStore off.
 */
package app.di;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import app.coroutines.scope.FlagStore;

public final class InitAction extends Lambda implements Function2 {
    public static final InitAction instance = new InitAction();

    public InitAction() {
        super(2);
    }

    public final void configureLogging(org.koin.core.scope.Scope scope, org.koin.core.parameter.DefinitionParameters params) {
        Intrinsics.checkNotNullParameter(scope, "$receiver");
        Intrinsics.checkNotNullParameter(params, "it");
        // Because the definition is Single, later resolutions return the cached Unit and this
        // setter does not run again.
        FlagStore.setEnabled(false);
    }

    @Override
    public Object invoke(Object o, Object o1) {
        configureLogging((org.koin.core.scope.Scope) o, (org.koin.core.parameter.DefinitionParameters) o1);
        return Unit.INSTANCE;
    }
}
