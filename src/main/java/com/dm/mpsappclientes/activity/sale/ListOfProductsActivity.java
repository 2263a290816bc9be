/*
 * Shows a paged, filterable product catalog in a grid and links each product to its detail screen
 * and the cart to the shopping cart screen. onCreate reads the launch extras (category, offer
 * flag, global-search flag), wires the search, offer and cart controls, then loads categories;
 * their arrival fills the spinner, and either loadSpinnerCategories or the spinner's selection
 * listener starts the first getProducts. getProducts builds each request from shared state:
 * selectedCategory, searchByCriteria with the search text, isOfferFilterActive and currentPage.
 * Each filter change resets currentPage to 1 and clears productList before fetching, while the
 * scroll listener raises currentPage to append the next page.
 */
package com.dm.mpsappclientes.activity.sale;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dm.mpsappclientes.R;
import com.dm.mpsappclientes.activity.AppActivity;
import com.dm.mpsappclientes.adapter.CategoryAdapter;
import com.dm.mpsappclientes.adapter.ProductAdapter;
import com.dm.mpsappclientes.misc.Tools;
import com.dm.mpsappclientes.models.CompanyModel;
import com.dm.mpsappclientes.net.Api;
import com.dm.mpsappclientes.net.RetrofitInstance;
import com.dm.mpsappclientes.pojo.CartItem;
import com.dm.mpsappclientes.pojo.Category;
import com.dm.mpsappclientes.pojo.ListCategory;
import com.dm.mpsappclientes.pojo.ListProducts;
import com.dm.mpsappclientes.pojo.Product;
import com.dm.mpsappclientes.pojo.ShoppingCart;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives taps on product cards from ProductAdapter through onClickItem.
 */
public class ListOfProductsActivity extends AppActivity implements ProductAdapter.OnClickProductAdapter {
    RecyclerView rvProducts;
    EditText edSearch;
    AppCompatSpinner spCategory;
    ProductAdapter productAdapter;
    ArrayList<Product> productList = new ArrayList<>();
    /**
     * Holds the latest product request; onResponse ignores any other call, so only the newest
     * filter's results reach productList.
     */
    Call<ListProducts> productsCall;
    /**
     * One-based page number sent to the API; the scroll listener increments it and a failed
     * load-more steps it back.
     */
    int currentPage = 1;
    /**
     * Load-more starts only when the list holds more than this many items, so with 6 a list of 7
     * or more can page.
     */
    int visibleThreshold = 6;
    private ShimmerFrameLayout mShimmerViewContainer;
    private ShimmerFrameLayout mShimmerHeaderViewContainer;
    /**
     * When true, getProducts sends the search text as the criterion and turns the offer filter
     * off.
     */
    boolean searchByCriteria = false;
    /**
     * When set, the next spinner selection only clears selectedCategory and resets this flag,
     * leaving the search untouched.
     */
    boolean resetCategorySpinnerFromSeachField = false;
    /**
     * Stays true until the spinner's first selection event is handled; that event fetches only
     * when a category is already chosen.
     */
    boolean initialRun = true;
    ImageButton btnGoToShoppingCart;
    TextView tvTotal;
    RelativeLayout rlBottomPanel;
    Dialog loadingMoreDialog;
    /**
     * Set while a product request is pending; the scroll listener starts no new page while it is
     * true.
     */
    boolean isLoading = false;
    /**
     * Marks the pending request as a next-page load, which shows the loader dialog instead of the
     * shimmer.
     */
    boolean isLoadingMore = false;
    /**
     * Category whose codes filter the products; null means no category filter.
     */
    Category selectedCategory;
    /**
     * Raw "offer" extra; the string "offer" turns the offer filter on, and any non-null value
     * skips the default-category selection in loadSpinnerCategories.
     */
    Object offer;
    CategoryAdapter categoryAdapter;
    TextView toolbarItemBasket;
    boolean isOfferFilterActive = false;
    View offerButton;
    TextView offerButtonText;
    ImageView offerButtonIcon;
    ImageButton btnSearch;
    ImageButton btnClearSearch;
    boolean isSearchActive = false;
    boolean noCategoryFilter = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_of_products);

        Toolbar actionBar = findViewById(R.id.actionbar);
        setSupportActionBar(actionBar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            TextView toolbarTitle = actionBar.findViewById(R.id.toolbar_title);
            toolbarItemBasket = actionBar.findViewById(R.id.toolbar_item_basket);
            toolbarTitle.setText(getString(R.string.catalog));

            // Aplicar colores dinámicos a toolbar
            actionBar.setBackgroundColor(Tools.getCompanyBackgroundColor());
            toolbarTitle.setTextColor(Tools.getCompanyTextColor());
        }

        rvProducts = findViewById(R.id.rv_products);
        edSearch = findViewById(R.id.ed_search);
        spCategory = findViewById(R.id.sp_category);
        mShimmerViewContainer = findViewById(R.id.shimmer_view_container);
        mShimmerHeaderViewContainer = findViewById(R.id.shimmer_header_view_container);
        btnGoToShoppingCart = findViewById(R.id.btn_go_to_shopping_cart);
        tvTotal = findViewById(R.id.tv_total);
        rlBottomPanel = findViewById(R.id.rl_bottom_panel);
        offerButton = findViewById(R.id.offerButton);
        offerButtonText = offerButton.findViewById(R.id.offerButtonText);
        offerButtonIcon = offerButton.findViewById(R.id.offerButtonIcon);
        btnSearch = findViewById(R.id.btn_search);
        btnClearSearch = findViewById(R.id.btn_clear_search);
        // The bottom panel is themed only when a company is loaded.
        if (CompanyModel.getCompany() != null) {
            // Aplicar colores dinámicos al panel inferior del catálogo
            setThemeColor();
        }

        if (getIntent().getExtras() != null) {
            Bundle b = getIntent().getExtras();
            // An absent "categoria" extra leaves selectedCategory null, which means no category
            // filter.
            selectedCategory = (Category) b.get("categoria");
            offer = b.get("offer");
            noCategoryFilter = b.getBoolean("no_category_filter", false);
            if (offer != null && offer.equals("offer"))
                isOfferFilterActive = true;
        }

        // Runs the same reset-and-fetch as performSearch when the keyboard's search key is
        // pressed; empty or blank text clears the search instead. Returning true consumes the
        // action.
        edSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String searchText = edSearch.getText().toString().trim();

                if (!searchText.isEmpty()) {
                    InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (in != null) {
                        in.hideSoftInputFromWindow(edSearch.getWindowToken(), 0);
                    }

                    // Reset states
                    currentPage = 1;
                    // The list is emptied first so the new first page replaces the old results
                    // instead of being appended to them.
                    productList.clear();
                    productAdapter.notifyDataSetChanged();
                    searchByCriteria = true;
                    isSearchActive = true;
                    // Search and the offer filter never apply together; starting a search turns
                    // the offer filter off.
                    resetOfferFilter(); // Reset offer filter when searching
                    updateSearchButtonsUI();
                    getProducts();
                } else {
                    // If search is empty, clear search
                    clearSearch();
                }

                return true;
            }
            return false;
        });

        btnGoToShoppingCart.setOnClickListener(view -> {
            Intent i = new Intent(getApplicationContext(), ShoppingCartActivity.class);
            startActivity(i);
        });

        // Initialize search buttons
        btnSearch.setOnClickListener(view -> performSearch());
        btnClearSearch.setOnClickListener(view -> clearSearch());

        // Add text change listener to update UI
        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke, but the clear button and field colour follow
                // isSearchActive, not the typed text, so typing alone does not change them.
                updateSearchButtonsUI();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        initSearchButtonsTheme();
        updateSearchButtonsUI();

        // The offer button appears only when the company's getOferta value equals "S".
        if (CompanyModel.getCompany().getOferta() != null && CompanyModel.getCompany().getOferta().equals("S")) {
            offerButton.setVisibility(View.VISIBLE);
            updateOfferButtonUI();
            offerButton.setOnClickListener(view -> toggleOfferFilter());
        } else {
            offerButton.setVisibility(View.GONE);
        }

        // Category loading also attaches the spinner listener, and the loaded categories drive the
        // first product fetch.
        getCategories();
        setRvProducts();
        initScrollListener();
    }

    /**
     * Recolours only the direct TextView children of the bottom panel; views nested deeper keep
     * their colours.
     */
    private void setThemeColor() {
        int backgroundColor = Tools.getCompanyBackgroundColor();
        int textColor = Tools.getCompanyTextColor();

        // Color de fondo del panel inferior
        rlBottomPanel.setBackgroundColor(backgroundColor);

        // Color de texto de los TextView del panel inferior
        for (int i = 0; i < rlBottomPanel.getChildCount(); i++) {
            if (rlBottomPanel.getChildAt(i) instanceof TextView) {
                TextView textView = (TextView) rlBottomPanel.getChildAt(i);
                textView.setTextColor(textColor);
            }
        }
    }

    /**
     * The list starts with a placeholder whose code is null, so spinner position 0 always stands
     * for "no category".
     */
    private void getCategories() {
        ArrayList<Category> categories = new ArrayList<>();
        categories.add(new Category(null, getString(R.string.select_category), null));
        startShimmerHeader();
        Api api = RetrofitInstance.getInstance(this);
        Call<ListCategory> call = api.getCategories();
        call.enqueue(new Callback<ListCategory>() {
            @Override
            public void onResponse(Call<ListCategory> call, Response<ListCategory> response) {
                // With a null body the spinner gets no adapter, but the header controls are still
                // shown.
                if (response.body() != null) {
                    categories.addAll(response.body().ITEMS);
                    loadSpinnerCategories(categories);
                }
                stopShimmerHeader(true);
            }

            @Override
            public void onFailure(Call<ListCategory> call, Throwable t) {
                // On failure the header controls stay hidden, so neither the spinner nor the
                // search field is shown.
                stopShimmerHeader(false);
                Toast.makeText(ListOfProductsActivity.this, getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
            }
        });

        spCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                // With no category the first event fetches nothing: the offer and no-filter
                // paths fetched already, and their page may be in before the spinner's layout.
                if (initialRun && selectedCategory == null) {
                    initialRun = false;
                    return;
                }
                // Each handled selection restarts paging from an empty first page.
                currentPage = 1;
                productList.clear();
                productAdapter.notifyDataSetChanged();
                if (resetCategorySpinnerFromSeachField) {
                    // Solo limpiar la categoría seleccionada, mantener la búsqueda
                    selectedCategory = null;
                    resetCategorySpinnerFromSeachField = false;
                    // NO limpiar la búsqueda aquí
                } else {
                    // Once initialRun is false, every selection is treated as a user choice and
                    // fetches products.
                    if (!initialRun) {
                        // Positions above 0 are real categories; position 0 is the placeholder,
                        // which clears the filter and fetches products from all categories.
                        if (pos > 0) {
                            // Getting selected category from spinner
                            Category category = (Category) adapterView.getItemAtPosition(pos);

                            if (category != null) {
                                String codigo = category.getCodigo();
                                String descripcion = category.getDescripcion();

                                // Usar el CategoryAdapter para verificar si es header
                                if (categoryAdapter != null && categoryAdapter.isHeader(pos)) {
                                    // Es un header principal
                                    selectedCategory = new Category(codigo, descripcion, category.getImagen());
                                } else if (category.isSubcategoria()) {
                                    // Getting subcategory info
                                    selectedCategory = new Category(codigo, descripcion, category.getImagen());
                                } else {
                                    // Getting category info
                                    selectedCategory = new Category(codigo, descripcion, category.getImagen());
                                }

                                getProducts();
                            }
                        } else {
                            selectedCategory = null;
                            getProducts();
                        }
                    } else {
                        // The first event after a category was chosen in advance fetches here,
                        // because loadSpinnerCategories only sets the selection in that case.
                        if (selectedCategory != null)
                            getProducts();
                        initialRun = false;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Passing showContent true reveals the header controls, with the offer button again following
     * the company's "S" flag; passing false hides every header control.
     */
    private void stopShimmerHeader(boolean showContent) {
        mShimmerHeaderViewContainer.stopShimmerAnimation();
        mShimmerHeaderViewContainer.setVisibility(View.GONE);
        if (showContent) {
            spCategory.setVisibility(View.VISIBLE);
            edSearch.setVisibility(View.VISIBLE);
            btnSearch.setVisibility(View.VISIBLE);
            // The clear button stays visible only while a search is active.
            btnClearSearch.setVisibility(isSearchActive ? View.VISIBLE : View.GONE);
            if (CompanyModel.getCompany().getOferta() != null && CompanyModel.getCompany().getOferta().equals("S")) {
                offerButton.setVisibility(View.VISIBLE);
            } else {
                offerButton.setVisibility(View.GONE);
            }
        } else {
            spCategory.setVisibility(View.GONE);
            edSearch.setVisibility(View.GONE);
            btnSearch.setVisibility(View.GONE);
            btnClearSearch.setVisibility(View.GONE);
            offerButton.setVisibility(View.GONE);
        }
    }

    /**
     * Hides every header control behind the shimmer while categories load.
     */
    private void startShimmerHeader() {
        mShimmerHeaderViewContainer.startShimmerAnimation();
        mShimmerHeaderViewContainer.setVisibility(View.VISIBLE);
        spCategory.setVisibility(View.GONE);
        edSearch.setVisibility(View.GONE);
        btnSearch.setVisibility(View.GONE);
        btnClearSearch.setVisibility(View.GONE);
        offerButton.setVisibility(View.GONE);
    }

    /**
     * Picks the initial spinner position in one of four ways: the launch category matched by code,
     * then by description; position 0 with an immediate fetch for a global search; the default or
     * first category; or position 0 with an immediate fetch for offers.
     */
    private void loadSpinnerCategories(ArrayList<Category> categories) {
        // Using custom tree-style adapter
        categoryAdapter = new CategoryAdapter(this, R.layout.list_item_category, categories);

        spCategory.setAdapter(categoryAdapter);

        // Selecting category received in the intent with flexible matching
        if (selectedCategory != null) {
            String selectedCodigo = selectedCategory.getCodigo();
            String selectedDescripcion = selectedCategory.getDescripcion();

            // Buscar en el adapter para encontrar la categoría correcta
            for (int i = 0; i < categoryAdapter.getCount(); i++) {
                Category item = categoryAdapter.getItem(i);
                if (item != null) {
                    String itemCodigo = item.getCodigo();
                    String itemDescripcion = item.getDescripcion();

                    // Estrategia de matching flexible
                    boolean matches = false;

                    // 1. Coincidencia exacta por código
                    if (selectedCodigo != null && itemCodigo != null) {
                        // Both branches compare codes exactly, so a code such as "10-1" matches
                        // only an item coded "10-1".
                        if (selectedCodigo.indexOf('-') == -1) {
                            // Caso categoría principal: "10"
                            matches = itemCodigo.equals(selectedCodigo);
                        } else {
                            // Caso subcategoría: "10-1" -> buscar código normal
                            matches = itemCodigo.equals(selectedCodigo);
                        }
                    }

                    // 2. Si no matchea por código, intentar por descripción
                    if (!matches && selectedDescripcion != null && itemDescripcion != null) {
                        matches = itemDescripcion.equals(selectedDescripcion);
                    }

                    if (matches) {
                        // If no item matches, the selection stays at the placeholder, and the
                        // spinner's first event still fetches with the launch category, because
                        // selectedCategory is non-null.
                        spCategory.setSelection(i);
                        return; // Encontrada la categoría, salir del loop
                    }
                }
            }

        } else if (noCategoryFilter) {
            // No aplicar filtro de categoría (búsqueda global).
            spCategory.setSelection(0);
            // Fetches here because the spinner's first event is skipped while selectedCategory is
            // null.
            getProducts();
        } else {
            // Si es por categoría default del catalogo / o todos los productos
            if (offer == null) {
                // Buscar primero si hay una categoría con categoria_default_catalogo = "S"
                boolean defaultFound = false;

                for (int i = 0; i < categoryAdapter.getCount(); i++) {
                    Category item = categoryAdapter.getItem(i);
                    // The first item flagged "S" as the catalog default wins; later flagged items
                    // are ignored.
                    if (item != null && item.getCategoria_default_catalogo() != null &&
                            item.getCategoria_default_catalogo().equals("S")) {

                        spCategory.setSelection(i);

                        // Crear nuevo objeto con toda la información incluyendo la bandera
                        String itemCodigo = item.getCodigo();
                        String itemDescripcion = item.getDescripcion();

                        if (itemCodigo != null && itemDescripcion != null) {
                            // selectedCategory is set here so that the spinner listener's first
                            // fetch filters by this category.
                            selectedCategory = new Category(itemCodigo, itemDescripcion, item.getImagen());
                        }

                        defaultFound = true;
                        break;
                    }
                }

                // Si no se encontró categoría default, usar el primer item (la primera categoría)
                if (!defaultFound && categoryAdapter.getCount() > 1) {
                    // Usar el primer elemento del adapter que no sea el placeholder "Seleccione una categoría"
                    for (int i = 1; i < categoryAdapter.getCount(); i++) { // Empezar desde índice 1 para saltar el placeholder
                        Category firstCategory = categoryAdapter.getItem(i);
                        if (firstCategory != null) {
                            spCategory.setSelection(i);

                            // Actualizar selectedCategory con el primer elemento real
                            String itemCodigo = firstCategory.getCodigo();
                            String itemDescripcion = firstCategory.getDescripcion();

                            if (itemCodigo != null && itemDescripcion != null) {
                                selectedCategory = new Category(itemCodigo, itemDescripcion, firstCategory.getImagen());
                            }
                            break;
                        }
                    }
                }
            } else {
                // Si es SEE OFFERS, mantener selección por defecto (posición 0)
                getProducts();
            }
        }
    }

    /**
     * Column count is (screen width − padding) / (card width + padding), rounded down and at least
     * 1. At density 2 with a 1080 px screen: (1080 − 32) / (320 + 32) = 2.97, so 2 columns; at
     * density 3: (1080 − 48) / 528 = 1.95, so 1 column.
     */
    public void setRvProducts() {
        productAdapter = new ProductAdapter(productList, this, this);
        rvProducts.setAdapter(productAdapter);

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        float cardWidthDp = 160f; // Ancho mínimo de card en dp
        float paddingDp = 16f;    // Padding total

        // Convertir dp a pixels
        float cardWidthPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cardWidthDp, getResources().getDisplayMetrics());
        float paddingPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingDp, getResources().getDisplayMetrics());

        // Calcular columnas automáticamente
        int columnCount = Math.max(1, (int) ((screenWidth - paddingPx) / (cardWidthPx + paddingPx)));

        // Aplicar columnas calculadas
        rvProducts.setLayoutManager(new GridLayoutManager(this, columnCount));
    }

    /**
     * Asks for the next page when the last item of productList becomes visible and the list holds
     * more than visibleThreshold items. With 20 items, showing position 19 fetches page 2 and
     * appends it.
     */
    private void initScrollListener() {
        rvProducts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                if (!isLoading) {
                    if (layoutManager != null && layoutManager.findLastVisibleItemPosition() == productList.size() - 1 && productList.size() > visibleThreshold) {
                        isLoadingMore = true;
                        // The page is raised before the fetch so the request asks for the
                        // following page.
                        currentPage++;
                        getProducts();
                    }
                }
            }
        });
    }

    /**
     * Without a category the category argument stays "", and with one it becomes null while the
     * classification codes carry the filter.
     */
    private void getProducts() {
        String category = "";
        String clasificacion1 = null;
        String clasificacion2 = null;
        String criterio = "";
        isLoading = true;
        if (isLoadingMore)
            showLoadingMore();
        else {
            mShimmerViewContainer.startShimmerAnimation();
            mShimmerViewContainer.setVisibility(View.VISIBLE);
        }

        if (selectedCategory != null) {
            clasificacion1 = selectedCategory.getClasificacion1();
            clasificacion2 = selectedCategory.getClasificacion2();
            // Caso de respaldo para categorías sin campos de clasificación explícitos
            if (clasificacion1 == null || clasificacion1.trim().isEmpty()) {
                String categoryCode = selectedCategory.getCodigo();
                if (categoryCode != null && !categoryCode.trim().isEmpty()) {
                    if (categoryCode.contains("-")) {
                        // Es una subcategoría: "10-1" → clasificacion1: "10", clasificacion2: "1"
                        String[] parts = categoryCode.split("-", 2);
                        clasificacion1 = parts[0];
                        clasificacion2 = parts.length > 1 ? parts[1] : null;
                    } else {
                        // Es una categoría principal: "10" → clasificacion1: "10", clasificacion2: null
                        clasificacion1 = categoryCode;
                        clasificacion2 = null;

                    }
                }
            }
            category = null;
        }

        if (searchByCriteria) {
            isOfferFilterActive = false;
            // Each space becomes %, so "red shoe" is sent as "red%shoe".
            criterio = edSearch.getText().toString().replaceAll(" ", "%");
        }

        // The offer criterion replaces the search text, but a search has already cleared
        // isOfferFilterActive, so the two are never sent together.
        if (isOfferFilterActive)
            criterio = "offer";

        Api api = RetrofitInstance.getInstance(this);
        Call<ListProducts> call = api.getProducts(category, clasificacion1, clasificacion2, criterio, currentPage);
        // Recording the call before enqueueing lets onResponse tell whether a newer request has
        // replaced it.
        productsCall = call;
        call.enqueue(new Callback<ListProducts>() {
            @Override
            public void onResponse(Call<ListProducts> call, Response<ListProducts> response) {
                // A request that a newer one replaced is dropped.
                if (call != productsCall)
                    return;
                if (response.body() != null) {
                    if (response.body().ITEMS != null) {
                        // Items are appended, so a first page fills an emptied list and later
                        // pages extend it.
                        productList.addAll(response.body().ITEMS);
                        productAdapter.notifyDataSetChanged();
                    }
                }
                isLoading = false;
                if (isLoadingMore) {
                    isLoadingMore = false;
                    // The dialog was created by showLoadingMore when this load-more started.
                    if (loadingMoreDialog.isShowing())
                        loadingMoreDialog.dismiss();
                } else {
                    mShimmerViewContainer.stopShimmerAnimation();
                    mShimmerViewContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<ListProducts> call, Throwable t) {
                isLoading = false;
                if (isLoadingMore) {
                    isLoadingMore = false;
                    // The failed page is asked for again on the next scroll.
                    currentPage--;
                    if (loadingMoreDialog != null && loadingMoreDialog.isShowing())
                        loadingMoreDialog.dismiss();
                }
                // The shimmer is stopped on every failure, whether the request was a first page or
                // a load-more.
                mShimmerViewContainer.stopShimmerAnimation();
                mShimmerViewContainer.setVisibility(View.GONE);
                Toast.makeText(ListOfProductsActivity.this, getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onClickItem(Product product) {
        Intent i = new Intent(this, ProductDetailActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("articulo", product);
        i.putExtras(b);
        startActivity(i);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow closes this screen.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        int cantidad = 0;
        for (CartItem cartItem : ShoppingCart.getCartList())
            cantidad += cartItem.getCantidad();
        if (cantidad > 0) {
            toolbarItemBasket.setVisibility(View.VISIBLE);
            toolbarItemBasket.setText(String.valueOf(cantidad));
            rlBottomPanel.setVisibility(View.VISIBLE);
            tvTotal.setText(Tools.formatMoney(ShoppingCart.getTotal(), 2, CompanyModel.getCompany().getMoneda_venta_cliente()));
        } else {
            toolbarItemBasket.setText("");
            tvTotal.setText(getResources().getString(R.string.total));
            toolbarItemBasket.setVisibility(View.INVISIBLE);
            rlBottomPanel.setVisibility(View.INVISIBLE);
        }
        super.onResume();
    }

    /**
     * Builds a new dialog for each load-more; the product callbacks dismiss it.
     */
    private void showLoadingMore() {
        loadingMoreDialog = new Dialog(this);
        loadingMoreDialog.setContentView(R.layout.dialog_loader);
        loadingMoreDialog.show();
    }

    /**
     * Turns search mode off without clearing the field or isSearchActive, so the last query stays
     * visible while the results follow only the category and offer filter.
     */
    private void toggleOfferFilter() {
        isOfferFilterActive = !isOfferFilterActive;
        searchByCriteria = false;
        updateOfferButtonUI();
        productList.clear();
        productAdapter.notifyDataSetChanged();
        currentPage = 1;
        getProducts();
    }

    /**
     * The "on" state uses fixed red and white colours; the "off" state uses the company colours
     * and the company's offer name as its label.
     */
    private void updateOfferButtonUI() {
        if (isOfferFilterActive) {
            // ON STATE
            offerButton.setBackgroundColor(Color.parseColor("#E53E3E"));
            offerButtonText.setTextColor(Color.WHITE);
            offerButtonText.setText("Dejar de ver ofertas");
            offerButtonIcon.setColorFilter(Color.WHITE);
        } else {
            // OFF STATE
            int backgroundColor = Tools.getCompanyBackgroundColor();
            int textColor = Tools.getCompanyTextColor();

            offerButton.setBackgroundColor(backgroundColor);
            offerButtonText.setTextColor(textColor);
            offerButtonText.setText(CompanyModel.getCompany().getNombre_oferta());
            offerButtonIcon.setColorFilter(textColor);
        }
    }

    /**
     * Same reset-and-fetch as the keyboard search action; blank text clears the search instead.
     */
    private void performSearch() {
        String searchText = edSearch.getText().toString().trim();

        if (!searchText.isEmpty()) {
            InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (in != null) {
                in.hideSoftInputFromWindow(edSearch.getWindowToken(), 0);
            }

            currentPage = 1;
            productList.clear();
            productAdapter.notifyDataSetChanged();
            searchByCriteria = true;
            isSearchActive = true;
            resetOfferFilter();
            updateSearchButtonsUI();
            getProducts();
        } else {
            clearSearch();
        }
    }

    /**
     * Keeps the selected category and offer filter and refetches the first page without the search
     * text.
     */
    private void clearSearch() {
        edSearch.getText().clear();
        searchByCriteria = false;
        isSearchActive = false;

        InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (in != null) {
            in.hideSoftInputFromWindow(edSearch.getWindowToken(), 0);
        }

        updateSearchButtonsUI();
        currentPage = 1;
        productList.clear();
        productAdapter.notifyDataSetChanged();
        getProducts();
    }

    /**
     * Only the search button is tinted with the company colour; the clear button keeps its own.
     */
    private void initSearchButtonsTheme() {
        int companyColor = Tools.getCompanyBackgroundColor();
        btnSearch.setColorFilter(companyColor);
    }

    /**
     * An active search shows the clear button and a light green field; otherwise the field goes
     * back to its rounded white background.
     */
    private void updateSearchButtonsUI() {
        btnClearSearch.setVisibility(isSearchActive ? View.VISIBLE : View.GONE);

        if (isSearchActive) {
            edSearch.setBackgroundColor(Color.parseColor("#E8F5E9"));
        } else {
            edSearch.setBackgroundResource(R.drawable.rounded_corner_white_color);
        }
    }

    /**
     * Scales the HSV brightness by (1 − fraction), so a fraction of 0.2 turns brightness 0.5 into
     * 0.4.
     */
    private int darkenColor(int color, float fraction) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = hsv[2] * (1 - fraction);
        return Color.HSVToColor(hsv);
    }

    /**
     * Refreshes the offer button only when the filter was on, turning it off first.
     */
    private void resetOfferFilter() {
        if (isOfferFilterActive) {
            isOfferFilterActive = false;
            updateOfferButtonUI();
        }
    }
}
