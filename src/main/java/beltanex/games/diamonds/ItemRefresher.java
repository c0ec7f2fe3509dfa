/*
 * Billing callback that walks the product and result lists in parallel by index and stops as soon
 * as the owner's billing helper is null. The results list must be at least as long as the products
 * list.
 */
package beltanex.games.diamonds;

import java.util.List;

final class ItemRefresher implements BillingCallback
{
	private GameActivity owner;

	ItemRefresher(GameActivity owner)
	{
		this.owner = owner;
	}

	@Override
	public final void refreshItems(List products, List results)
	{
		for (int i = 0; i < products.size(); i++)
		{
			products.get(i);
			BillingResult result = (BillingResult)results.get(i);

			if (this.owner.billingHelper == null)
				break;

			result.isSuccess();
		}
	}
}
