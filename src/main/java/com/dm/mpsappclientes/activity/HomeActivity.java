/*
 * Builds the store's home screen: a toolbar with a cart badge and a drawer button, a right-side
 * sliding menu, horizontal rows of offer, new and featured products, and a block of featured
 * category sections. onCreate finds the views, then paints any home payload cached in shared
 * preferences before it enqueues the network request, so hasCachedData decides whether the shimmer
 * placeholder is shown. A response carrying the OK code is cached and rendered through the same
 * displayHomeData path, which replaces the adapters and category views built from the cache.
 * Product taps open the detail screen, section buttons open the product list with different
 * extras, and the cart badge is recomputed from ShoppingCart on every resume.
 */
package com.dm.mpsappclientes.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dm.mpsappclientes.R;
import com.dm.mpsappclientes.activity.sale.ListOfProductsActivity;
import com.dm.mpsappclientes.activity.sale.ProductDetailActivity;
import com.dm.mpsappclientes.activity.sale.ShoppingCartActivity;
import com.dm.mpsappclientes.adapter.ProductAdapter;
import com.dm.mpsappclientes.fragment.MenuListHomeFragment;
import com.dm.mpsappclientes.misc.Constants;
import com.dm.mpsappclientes.misc.Tools;
import com.dm.mpsappclientes.net.Api;
import com.dm.mpsappclientes.net.RetrofitInstance;
import com.dm.mpsappclientes.pojo.CartItem;
import com.dm.mpsappclientes.pojo.Category;
import com.dm.mpsappclientes.pojo.CategoryWithProducts;
import com.dm.mpsappclientes.pojo.HomeData;
import com.dm.mpsappclientes.pojo.Product;
import com.dm.mpsappclientes.pojo.ShoppingCart;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.Gson;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Serves as the click listener for both product adapter types, so every row built here sends its
 * taps to onClickItem.
 */
public class HomeActivity extends AppActivity implements ProductAdapter.OnClickProductAdapter, com.dm.mpsappclientes.adapter.ProductHomeAdapter.OnClickProductAdapter {

    private RecyclerView rvOfertas, rvNuevos, rvDestacados;
    private LinearLayout layoutOfertas, layoutNuevos, layoutDestacados, layoutCategoriasDestacadas;
    private LinearLayout btnSeeAllCategories;
    private Button btnVerMasOfertas, btnVerTodosNuevos, btnVerMasDestacados;
    private Toolbar actionBar;
    /**
     * Found only when a support action bar exists; updateCartBadge returns early while it is null.
     */
    private TextView toolbarItemBasket;
    private ImageButton btnGoToShoppingCart;
    private ImageButton btnDrawer;
    /**
     * Created in setupMenu and null before that call.
     */
    public SlidingMenu menu;
    /**
     * Set only by loadHomeDataFromCache when a cached payload parses with the OK code; read
     * afterwards to skip the shimmer in onCreate and in loadHomeData.
     */
    private boolean hasCachedData = false;
    private ShimmerFrameLayout shimmerViewContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters below: the views must be found before the cache is displayed, and the
        // cache must be read before loadHomeData, which checks hasCachedData to decide on the
        // shimmer.
        setContentView(R.layout.activity_home);

        // Inicializar toolbar
        actionBar = findViewById(R.id.actionbar);
        // The toolbar child lookups below run only when the support action bar is present, so
        // toolbarItemBasket, btnGoToShoppingCart and btnDrawer stay null otherwise.
        setSupportActionBar(actionBar);
        
        // Configurar el título del toolbar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            TextView toolbar_title = actionBar.findViewById(R.id.toolbar_title);
            toolbarItemBasket = actionBar.findViewById(R.id.toolbar_item_basket);
            btnGoToShoppingCart = actionBar.findViewById(R.id.btn_go_to_shopping_cart);
            btnDrawer = actionBar.findViewById(R.id.btn_drawer);
            
            // The title's parent container takes the company background color, the same one
            // AppActivity applies to the status bar, so both bars show one color.
            View viewParent = (View) toolbar_title.getParent();
            viewParent.setBackgroundColor(Tools.getCompanyBackgroundColor());
            toolbar_title.setTextColor(Tools.getCompanyTextColor());
            toolbar_title.setText(getString(R.string.app_title));
        }

        // Inicializar vistas
        initViews();

        // Inicializar menú lateral
        setupMenu();

        // Mostrar datos en caché al cargar (para que aparezcan inmediatamente)
        loadHomeDataFromCache();

        // Si hay caché, ocultar shimmer
        if (hasCachedData) {
            // The cache already filled the sections, so the placeholder is stopped and hidden
            // here; loadHomeData will not restart it because hasCachedData is now true.
            shimmerViewContainer.stopShimmerAnimation();
            shimmerViewContainer.setVisibility(View.GONE);
        }

        // Cargar datos del home desde el servicio (actualizar en segundo plano)
        loadHomeData();
    }

    /**
     * Finds the home sections and buttons, sets horizontal layout managers and installs the click
     * handlers; it must run before any display call, because displayHomeData writes into these
     * fields without checking them for null.
     */
    private void initViews() {
        rvOfertas = findViewById(R.id.rv_ofertas);
        rvNuevos = findViewById(R.id.rv_nuevos);
        rvDestacados = findViewById(R.id.rv_destacados);
        layoutOfertas = findViewById(R.id.layout_ofertas);
        layoutNuevos = findViewById(R.id.layout_nuevos);
        layoutDestacados = findViewById(R.id.layout_destacados);
        layoutCategoriasDestacadas = findViewById(R.id.layout_categorias_destacadas);
        btnSeeAllCategories = findViewById(R.id.btn_see_all_categories);
        btnVerMasOfertas = findViewById(R.id.btn_ver_mas_ofertas);
        btnVerTodosNuevos = findViewById(R.id.btn_ver_todos_nuevos);
        btnVerMasDestacados = findViewById(R.id.btn_ver_mas_destacados);
        shimmerViewContainer = findViewById(R.id.shimmer_view_container);

        // Asegurarse de que el botón del menú esté visible
        if (btnDrawer != null) {
            // btnDrawer is null when onCreate found no support action bar, hence the check around
            // this.
            btnDrawer.setVisibility(View.VISIBLE);
            btnDrawer.setAlpha(1.0f);
        }

        // Configurar layout para RecyclerViews horizontales
        rvOfertas.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvNuevos.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvDestacados.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // Aplicar tema dinámico al botón de categorías
        applyThemeToCategoriesButton();

        // Configurar botón "Ver Todas las Categorías"
        btnSeeAllCategories.setOnClickListener(v -> {
            // Opens MainActivity to browse every category.
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        });

        // Configurar toolbar
        if (btnGoToShoppingCart != null) {
            btnGoToShoppingCart.setOnClickListener(v -> {
                Intent intent = new Intent(this, ShoppingCartActivity.class);
                startActivity(intent);
            });
        }

        // Configurar botones "Ver más"
        btnVerMasOfertas.setOnClickListener(v -> {
            // The list screen receives the string "offer" under the key "offer" and no other
            // extra.
            Intent intent = new Intent(this, ListOfProductsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("offer", "offer");
            intent.putExtras(bundle);
            startActivity(intent);
        });
        // The button text takes the company color; the same call follows each of the other "Ver
        // más" buttons.
        btnVerMasOfertas.setTextColor(Tools.getCompanyBackgroundColor());

        btnVerTodosNuevos.setOnClickListener(v -> {
            // New and featured use the same boolean extra no_category_filter, so both buttons open
            // the same unfiltered list.
            Intent intent = new Intent(this, ListOfProductsActivity.class);
            // Para productos nuevos, podemos mostrar todos los productos sin filtro de categoría
            intent.putExtra("no_category_filter", true);
            startActivity(intent);
        });
        btnVerTodosNuevos.setTextColor(Tools.getCompanyBackgroundColor());

        btnVerMasDestacados.setOnClickListener(v -> {
            Intent intent = new Intent(this, ListOfProductsActivity.class);
            // Para productos destacados, podemos mostrar todos los productos sin filtro de categoría
            intent.putExtra("no_category_filter", true);
            startActivity(intent);
        });
        btnVerMasDestacados.setTextColor(Tools.getCompanyBackgroundColor());
    }

    /**
     * Creates a right-side SlidingMenu with touch sliding turned off, so it opens only through the
     * drawer button, and fills it with MenuListHomeFragment. It relies on btnDrawer having been
     * found in onCreate's toolbar block.
     */
    private void setupMenu() {
        menu = new SlidingMenu(this);
        menu.setMode(SlidingMenu.RIGHT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        // Intentar establecer shadow drawable si el método existe
        try {
            // Reflection uses the Drawable overload when the SlidingMenu class exposes it;
            // NoSuchMethodException falls back to the resource-id overload, and the outer catch
            // drops any other failure, leaving the menu without a shadow.
            android.graphics.drawable.Drawable shadowDrawable = ContextCompat.getDrawable(this, R.drawable.shadow);
            if (shadowDrawable != null) {
                // Intentar usar el método con Drawable si está disponible
                try {
                    java.lang.reflect.Method method = menu.getClass().getMethod("setShadowDrawable", android.graphics.drawable.Drawable.class);
                    method.invoke(menu, shadowDrawable);
                } catch (NoSuchMethodException e) {
                    // Si no existe, usar setShadowDrawable(int) que siempre existe
                    menu.setShadowDrawable(R.drawable.shadow);
                }
            } else {
                // Si no se obtuvo el drawable, usar el recurso directamente
                menu.setShadowDrawable(R.drawable.shadow);
            }
        } catch (Exception e) {
            // Ignorar si hay algún error
        }
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        menu.setFadeDegree(0.35f);
        menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        // setMenu inflates the layout holding R.id.menu_frame, so it has to come before the
        // transaction that replaces into that container.
        menu.setMenu(R.layout.menu);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.menu_frame, new MenuListHomeFragment())
                .commit();

        // toggle opens the menu when closed and closes it when open.
        btnDrawer.setOnClickListener(v -> menu.toggle());
    }

    /**
     * Reads the JSON snapshot written by saveHomeDataToCache and renders it without shimmer; a
     * missing or empty string, a parse error or a code other than CODE_OK leaves hasCachedData
     * false, so the network load shows the shimmer instead.
     */
    private void loadHomeDataFromCache() {
        try {
            // The home cache shares this preferences file with other values, under its own key.
            // It has no expiry and is overwritten only by the next successful response.
            SharedPreferences sp = getSharedPreferences("login_var", MODE_PRIVATE);
            String cachedData = sp.getString("home_data_cache", null);
            
            if (cachedData != null && !cachedData.isEmpty()) {
                // Same createGson factory as saveHomeDataToCache, so the snapshot is written and
                // read with one configuration.
                Gson gson = RetrofitInstance.createGson();
                HomeData homeData = gson.fromJson(cachedData, HomeData.class);
                
                if (homeData != null && Constants.CODE_OK.equals(homeData.getCode())) {
                    hasCachedData = true;
                    // Mostrar datos en caché (sin shimmer)
                    displayHomeData(homeData, false);
                }
            }
        } catch (Exception e) {
            // Ignorar errores de caché
            e.printStackTrace();
        }
    }

    /**
     * Serialises the whole response and overwrites the previous snapshot; apply writes in the
     * background, and errors are only logged, so displayHomeData still runs after a failed save.
     */
    private void saveHomeDataToCache(HomeData homeData) {
        try {
            SharedPreferences sp = getSharedPreferences("login_var", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            Gson gson = RetrofitInstance.createGson();
            String jsonData = gson.toJson(homeData);
            editor.putString("home_data_cache", jsonData);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds every section from the payload. It runs once for the cache and again for a fresh
     * response, so each call replaces the adapters and clears the category views instead of adding
     * to them. An exception in one section skips every section after it and shows a toast.
     */
    private void displayHomeData(HomeData homeData, boolean showShimmer) {
        // Mostrar shimmer solo si se especifica
        if (showShimmer) {
            shimmerViewContainer.startShimmerAnimation();
            shimmerViewContainer.setVisibility(View.VISIBLE);
        }

        try {
            // Mostrar ofertas
            if (homeData.getProductosOferta() != null && !homeData.getProductosOferta().isEmpty()) {
                layoutOfertas.setVisibility(View.VISIBLE);
                // Each list is copied into a new ArrayList for the adapter; a null or empty list
                // hides the whole section instead.
                com.dm.mpsappclientes.adapter.ProductHomeAdapter ofertasAdapter = 
                    new com.dm.mpsappclientes.adapter.ProductHomeAdapter(
                        new ArrayList<>(homeData.getProductosOferta()), 
                        this, 
                        this
                    );
                // false is the horizontal-row mode; in this screen only the third featured
                // category section passes true.
                ofertasAdapter.setGridLayout(false);
                rvOfertas.setAdapter(ofertasAdapter);
                // Height equalising waits for layout, so it only affects items already attached
                // when it fires.
                measureAndApplyUniformHeight(rvOfertas);
            } else {
                layoutOfertas.setVisibility(View.GONE);
            }

            // Mostrar nuevos productos
            if (homeData.getProductosNuevos() != null && !homeData.getProductosNuevos().isEmpty()) {
                layoutNuevos.setVisibility(View.VISIBLE);
                com.dm.mpsappclientes.adapter.ProductHomeAdapter nuevosAdapter = 
                    new com.dm.mpsappclientes.adapter.ProductHomeAdapter(
                        new ArrayList<>(homeData.getProductosNuevos()), 
                        this, 
                        this
                    );
                nuevosAdapter.setGridLayout(false);
                rvNuevos.setAdapter(nuevosAdapter);
                measureAndApplyUniformHeight(rvNuevos);
            } else {
                layoutNuevos.setVisibility(View.GONE);
            }

            // Mostrar productos destacados
            if (homeData.getProductosDestacados() != null && !homeData.getProductosDestacados().isEmpty()) {
                layoutDestacados.setVisibility(View.VISIBLE);
                com.dm.mpsappclientes.adapter.ProductHomeAdapter destacadosAdapter = 
                    new com.dm.mpsappclientes.adapter.ProductHomeAdapter(
                        new ArrayList<>(homeData.getProductosDestacados()), 
                        this, 
                        this
                    );
                destacadosAdapter.setGridLayout(false);
                rvDestacados.setAdapter(destacadosAdapter);
                measureAndApplyUniformHeight(rvDestacados);
            } else {
                layoutDestacados.setVisibility(View.GONE);
            }

            // Mostrar categorías destacadas
            if (homeData.getCategoriasDestacadas() != null && !homeData.getCategoriasDestacadas().isEmpty()) {
                loadCategoriasDestacadas(homeData.getCategoriasDestacadas());
            } else {
                // With no featured categories, sections left from an earlier call are removed.
                layoutCategoriasDestacadas.removeAllViews();
            }

            // Ocultar shimmer si se mostró
            if (showShimmer) {
                shimmerViewContainer.stopShimmerAnimation();
                shimmerViewContainer.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            if (showShimmer) {
                shimmerViewContainer.stopShimmerAnimation();
                shimmerViewContainer.setVisibility(View.GONE);
            }
            Toast.makeText(this, "Error procesando datos: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Enqueues the home request; Retrofit delivers the callbacks on the main thread, so they touch
     * views directly. The shimmer starts only when no cache was shown, and both callbacks stop it.
     */
    private void loadHomeData() {
        // Solo mostrar shimmer si no hay datos en caché
        if (!hasCachedData) {
            shimmerViewContainer.startShimmerAnimation();
            shimmerViewContainer.setVisibility(View.VISIBLE);
        }

        Api apiService = RetrofitInstance.getInstance(this);
        Call<HomeData> call = apiService.getHomeData();

        call.enqueue(new retrofit2.Callback<HomeData>() {
            @Override
            public void onResponse(Call<HomeData> call, retrofit2.Response<HomeData> response) {
                // Ocultar shimmer siempre
                shimmerViewContainer.stopShimmerAnimation();
                shimmerViewContainer.setVisibility(View.GONE);
                
                try {
                    // On a null body, and on a non-OK code below, the toast appears only when all
                    // three product sections are gone, which is read as nothing from the cache
                    // being on screen; content already shown is left as it is.
                    if (response.body() == null) {
                        // Solo mostrar Toast si no hay datos en caché
                        if (layoutOfertas.getVisibility() == View.GONE && 
                            layoutNuevos.getVisibility() == View.GONE && 
                            layoutDestacados.getVisibility() == View.GONE) {
                            Toast.makeText(HomeActivity.this, "Error: Respuesta vacía del servidor", Toast.LENGTH_LONG).show();
                        }
                        return;
                    }

                    HomeData homeData = response.body();

                    // Only a body with CODE_OK reaches the cache write and the display, so an
                    // error response never overwrites a good snapshot.
                    if (!Constants.CODE_OK.equals(homeData.getCode())) {
                        // Solo mostrar Toast si no hay datos en caché
                        if (layoutOfertas.getVisibility() == View.GONE && 
                            layoutNuevos.getVisibility() == View.GONE && 
                            layoutDestacados.getVisibility() == View.GONE) {
                            // With no message and a code of X the text is "Error: Código X";
                            // otherwise the server's message follows "Error: ".
                            String errorMsg = "Error: " + (homeData.getMessage() != null ? homeData.getMessage() : "Código " + homeData.getCode());
                            Toast.makeText(HomeActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                        }
                        return;
                    }

                    // Guardar en caché
                    saveHomeDataToCache(homeData);

                    // Mostrar datos en la UI (sin mostrar shimmer de nuevo)
                    displayHomeData(homeData, false);

                } catch (Exception e) {
                    Toast.makeText(HomeActivity.this, "Error procesando datos: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            // Covers network and conversion failures; visible cached content stays, otherwise the
            // server_error string plus the throwable's message is shown.
            @Override
            public void onFailure(Call<HomeData> call, Throwable t) {
                // Ocultar shimmer siempre
                shimmerViewContainer.stopShimmerAnimation();
                shimmerViewContainer.setVisibility(View.GONE);
                
                // Solo mostrar Toast si no hay datos en caché
                if (layoutOfertas.getVisibility() == View.GONE && 
                    layoutNuevos.getVisibility() == View.GONE && 
                    layoutDestacados.getVisibility() == View.GONE) {
                    Toast.makeText(HomeActivity.this, 
                        getString(R.string.server_error) + ": " + t.getMessage(), 
                        Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Rebuilds the featured category block, one inflated item_category_section per category that
     * has products. categoryIndex counts only sections actually added, so the third added section
     * becomes a grid while every other section scrolls horizontally.
     */
    private void loadCategoriasDestacadas(List<CategoryWithProducts> categorias) {
        layoutCategoriasDestacadas.removeAllViews();

        int categoryIndex = 0;
        for (CategoryWithProducts categoria : categorias) {
            // Validar que la categoría tenga datos válidos
            if (categoria == null || categoria.getProductos() == null || categoria.getProductos().isEmpty()) {
                // Null categories and those with a null or empty product list get no section and
                // do not advance categoryIndex.
                continue; // Saltar categorías sin productos
            }

            try {
                // Inflar la sección de la categoría
                View sectionLayout = LayoutInflater.from(this).inflate(R.layout.item_category_section, layoutCategoriasDestacadas, false);

                TextView tvCategoryName = sectionLayout.findViewById(R.id.tv_category_name);
                RecyclerView rvProducts = sectionLayout.findViewById(R.id.rv_products);
                Button btnVerMas = sectionLayout.findViewById(R.id.btn_ver_mas);

                // Nombre de la categoría
                if (tvCategoryName != null) {
                    tvCategoryName.setText(categoria.getDescripcion() != null ? categoria.getDescripcion() : "");
                }

                // Configurar productos
                List<Product> productos = categoria.getProductos();
                // Example: if the first category in the list has no products, the fourth entry is
                // the third section added and gets the grid.
                boolean isThirdCategory = (categoryIndex == 2);
                
                if (isThirdCategory) {
                    // Tercera categoría: máximo 3 filas × N columnas según pantalla
                    // Calcular columnas basándose en el ancho de pantalla
                    int screenWidth = getResources().getDisplayMetrics().widthPixels;
                    // Columns are whole 160dp items plus 16dp gaps fitting in the screen width
                    // minus one gap, at least 1. At 1440px and density 3 an item is 480px and a
                    // gap 48px, so 1392 / 528 = 2.6 gives 2 columns and at most 6 products.
                    float itemWidthDp = 160.0f; // Ancho mínimo de cada item
                    float spacingDp = 16.0f; // Espaciado entre items
                    float itemWidthPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, itemWidthDp, getResources().getDisplayMetrics());
                    float spacingPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp, getResources().getDisplayMetrics());
                    float availableWidth = screenWidth - spacingPx; // Restar margen
                    int columns = Math.max(1, (int)(availableWidth / (itemWidthPx + spacingPx)));
                    
                    int maxRows = 3;
                    int maxItemsThird = maxRows * columns;
                    
                    List<Product> productosToShow = productos;
                    if (productos.size() > maxItemsThird) {
                        // subList is a view of the first maxItemsThird products; it is copied into
                        // a new ArrayList for the adapter.
                        productosToShow = productos.subList(0, maxItemsThird);
                    }
                    
                    // Configurar RecyclerView como grilla vertical para tercera categoría
                    rvProducts.setLayoutManager(new androidx.recyclerview.widget.GridLayoutManager(this, columns));
                    com.dm.mpsappclientes.adapter.ProductHomeAdapter adapter = new com.dm.mpsappclientes.adapter.ProductHomeAdapter(
                        new ArrayList<>(productosToShow),
                        this,
                        this
                    );
                    // Grid mode, and this section skips height equalising.
                    adapter.setGridLayout(true);
                    rvProducts.setAdapter(adapter);
                } else {
                    // Otras categorías: scroll horizontal
                    rvProducts.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                    com.dm.mpsappclientes.adapter.ProductHomeAdapter adapter = new com.dm.mpsappclientes.adapter.ProductHomeAdapter(
                        new ArrayList<>(productos),
                        this,
                        this
                    );
                    adapter.setGridLayout(false);
                    rvProducts.setAdapter(adapter);
                    
                    // Medir el item más alto y aplicarle la misma altura a todos (solo para categorías no-tercera)
                    measureAndApplyUniformHeight(rvProducts);
                }

                // Configurar botón "Ver más" para esta categoría
                if (btnVerMas != null) {
                    btnVerMas.setTextColor(Tools.getCompanyBackgroundColor());
                    btnVerMas.setOnClickListener(v -> {
                        Intent intent = new Intent(this, ListOfProductsActivity.class);
                        Bundle bundle = new Bundle();
                        // Builds a Category from this section's code and description, with null as
                        // the third argument, and passes it under the key "categoria".
                        Category categoryObj = new Category(categoria.getCodigo(), categoria.getDescripcion(), null);
                        bundle.putSerializable("categoria", categoryObj);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    });
                }

                layoutCategoriasDestacadas.addView(sectionLayout);
                // The index advances only after the view is added, so a category whose setup
                // throws leaves it unchanged and the next valid category takes that position.
                categoryIndex++;
            } catch (Exception e) {
                // Ignorar errores en categorías individuales
                continue;
            }
        }
    }

    /**
     * Mide el item más alto en el RecyclerView y aplica esa altura a todos los items
     */
    private void measureAndApplyUniformHeight(RecyclerView rvProducts) {
        if (rvProducts == null) {
            return;
        }
        
        // Esperar a que el layout se complete y los items se creen
        rvProducts.getViewTreeObserver().addOnGlobalLayoutListener(new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
            // The listener removes itself on its first call, so each call of this method adjusts
            // heights once; displayHomeData registers a new one every time it rebuilds a row.
            @Override
            public void onGlobalLayout() {
                // Usar ViewTreeObserver para desregistrar el listener después de la primera llamada
                rvProducts.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                
                // Esperar un poco más para asegurar que todos los items estén medidos
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    // The 50 ms delay runs after the first layout pass; only children attached at
                    // that moment are measured, so items bound later get no minimum from this
                    // pass.
                    int maxHeight = 0;
                    int childCount = rvProducts.getChildCount();
                    
                    // Medir todos los items visibles y encontrar el más alto
                    for (int i = 0; i < childCount; i++) {
                        View child = rvProducts.getChildAt(i);
                        
                        // Medir el item con el ancho disponible
                        int widthSpec = View.MeasureSpec.makeMeasureSpec(child.getWidth(), View.MeasureSpec.EXACTLY);
                        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        child.measure(widthSpec, heightSpec);
                        
                        int itemHeight = child.getMeasuredHeight();
                        if (itemHeight > maxHeight) {
                            maxHeight = itemHeight;
                        }
                    }
                    
                    // Aplicar la altura máxima a todos los items visibles
                    if (maxHeight > 0) {
                        // Skipped when there are no children yet, because maxHeight then stays 0.
                        for (int i = 0; i < childCount; i++) {
                            View child = rvProducts.getChildAt(i);
                            // A minimum, so a taller item bound later into a recycled view still fits.
                            child.setMinimumHeight(maxHeight);
                        }
                    }
                }, 50);
            }
        });
    }

    @Override
    public void onClickItem(Product product) {
        Intent intent = new Intent(this, ProductDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("articulo", product);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        // Runs after onCreate and again on every return, for example from the cart screen, so the
        // badge reflects changes made elsewhere.
        super.onResume();
        // Actualizar el badge del carrito cuando se vuelve a esta actividad
        updateCartBadge();
    }

    private void updateCartBadge() {
        if (toolbarItemBasket == null) return;
        
        int totalItems = 0;
        // Counts units, not lines: items with quantities 2 and 3 show 5. When the total is 0 the
        // badge becomes INVISIBLE, which keeps its space in the toolbar.
        for (CartItem item : ShoppingCart.getCartList()) {
            totalItems += item.getCantidad();
        }
        
        if (totalItems > 0) {
            toolbarItemBasket.setVisibility(View.VISIBLE);
            toolbarItemBasket.setText(String.valueOf(totalItems));
        } else {
            toolbarItemBasket.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Aplica el tema dinámico al botón "Ver Todas las Categorías" con gradientes
     */
    private void applyThemeToCategoriesButton() {
        if (btnSeeAllCategories == null) {
            return;
        }
        
        // Crear colores usando los métodos centralizados
        int primaryColor = Tools.getCompanyBackgroundColor();
        
        // Calcular color secundario (más oscuro para el gradiente)
        float[] hsv = new float[3];
        // Example: an HSV value of 1.0 becomes 0.8, giving a darker end color for the top-left to
        // bottom-right gradient.
        android.graphics.Color.colorToHSV(primaryColor, hsv);
        hsv[2] *= 0.8f; // Reducir brillo al 80%
        int secondaryColor = android.graphics.Color.HSVToColor(hsv);
        
        // Crear drawable con gradiente
        android.graphics.drawable.GradientDrawable gradientDrawable = new android.graphics.drawable.GradientDrawable(
                android.graphics.drawable.GradientDrawable.Orientation.TL_BR,
                new int[]{primaryColor, secondaryColor}
        );
        
        // Aplicar bordes redondeados
        float radius = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        // The 8dp radius in pixels, for example 24px at density 3.
        gradientDrawable.setCornerRadius(radius);
        gradientDrawable.setShape(android.graphics.drawable.GradientDrawable.RECTANGLE);
        
        // Aplicar el drawable al botón
        btnSeeAllCategories.setBackground(gradientDrawable);
    }
}
