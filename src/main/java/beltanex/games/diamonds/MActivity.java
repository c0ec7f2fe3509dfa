/*
 * Configures the activity's layout, view id, billing flag and key strings, and installs a
 * PurchaseFlow engine when settings load.
 */
package beltanex.games.diamonds;

public class MActivity extends GameActivity {

	@Override
	public final void initViews() {
		gameViewId = R.id.mainview;
		layoutId = R.layout.main;
		billingEnabled = true;
		licenseKey = "Lgk9DABZNn4hJx8/IVged1o3RAwPFcL6RaB5GYqmB2TdZN5CEyX0atYQQE2xZPBtSzGELv6KEu1qKdY4DIQxVCPWTNrGHDvtVZQDWrhUP6dBjNBUNVQODtWdNZO3sqXeRNuxSMx4JkYbHQjaIhfIPuhvHcttekA1LEWWYJ3YSAL2w7X1SZMWyC01CNxxQHKEAlWKMJDiY9bpCLbGSsOuBsHnDwMVSUMMVQbqNbn+HOCHSmxleo3KOSzGAnN/DtxLJuYDSxeTWHvZJRx9M808RrH5NK4ufGJBZyjtBVswLYSMF8PmF8NlYlmYME0GlpYSDIVBR1NHSerJMCBIJeXwSQEARD9zJbHLY0BTVmm0V5BHLI50IoQ2YNkOCgMacdOZRGUMyCu5PwggqAH4C0ZfJclVKrugDx0gKoK2KacVCeATTEJPBfwGUhEPJiAIVX6wWHE2ZzNwFRkPiFm+Pcz7FKAhYT6SLH8DA4HBZaPGZHOmM1BpME5PUgR1GWPACyr4PpC7QflxEfK=";
		prefsKey = "ATLANTYDA";
	}

	@Override
	public final void loadSettings(Runnable r) {
		// The engine is set before super.loadSettings(r) runs, so it already exists there; r is
		// handed to both.
		engine = new PurchaseFlow(this, r);
		engine.activity = this;
		super.loadSettings(r);
	}

}
