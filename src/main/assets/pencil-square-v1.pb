placeholder model: no weights
