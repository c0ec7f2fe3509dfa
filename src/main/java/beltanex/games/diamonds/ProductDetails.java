package beltanex.games.diamonds;

/**
 * Has no methods. Lookups through findProduct return this type.
 */
public interface ProductDetails {}
